/*
 * Handle that names a registered listener; GoblinServer.addListener returns it and later server
 * calls take it back.
 */
package goblin.common.interfaces.remote;

public interface ListenerInfo {
	
	public String getName();
}
