/*
 * Wraps a GoblinTask in a FutureTask so the executor can run it and read its outcome. Equality and
 * hash follow the wrapped task, which lets the executor find an equal task that is already queued.
 */
package goblin.server.handler;

import java.util.concurrent.FutureTask;

public class GoblinTaskContainer extends FutureTask<Object> {
	private final GoblinTask goblinTask;
	
	public GoblinTaskContainer(GoblinTask goblinTask) {
		super(  goblinTask );
		this.goblinTask = goblinTask;
	}

	public GoblinTask getGoblinTask() {
		return goblinTask;
	}
	
	@Override
	public boolean equals(Object obj) {		
		return obj instanceof GoblinTaskContainer ? goblinTask.equals( ((GoblinTaskContainer)obj).goblinTask ) : false;
	}
	
	@Override
	public int hashCode() {
		return goblinTask.hashCode();
	}
	
}
