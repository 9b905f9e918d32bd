/*
 * Base for server work run through TaskExecutor. It holds the listener whose replies it collects
 * and the shared services, and subclasses do their work in call.
 */
package goblin.server.handler;

import goblin.server.communication.ListenerInfoLocal;

import java.util.concurrent.Callable;

public abstract class GoblinTask implements Callable<Object> {
	private ListenerInfoLocal localInfo;
	private ServiceSet services;
	public GoblinTask( ListenerInfoLocal localInfo, ServiceSet services ) {
		this.localInfo = localInfo;
		this.services = services;
	}
	@Override
	abstract public Object call() throws Exception;

	
	public ListenerInfoLocal getLocalInfo() {
		return localInfo;
	}
	public ServiceSet getServices() {
		return services;
	}

}
