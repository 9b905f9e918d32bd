/*
 * Runs GoblinTaskContainers one at a time, in queue order, on a single thread with an unbounded
 * queue. Before each task it clears that listener's message collector on this thread. After each
 * task it turns an unexpected failure into an error reply and asks the message operator to send
 * the listener's messages. Collectors are per thread, so prepare, add and the error reply all act
 * on the executor thread's list.
 */
package goblin.server.handler;

import goblin.common.messages.MessageError;
import goblin.server.AllreadyHandledException;
import goblin.server.communication.ListenerInfoLocal;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

public class TaskExecutor extends ThreadPoolExecutor {
	private final static Logger logger = Logger.getLogger(TaskExecutor.class);

	public TaskExecutor() {
		// Core and maximum size 1 give a single worker thread.
		super(1, 1, Long.MAX_VALUE, TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>());
	}

	@Override
	public void execute(Runnable command) {
		if (!(command instanceof GoblinTaskContainer)) {
			throw new IllegalArgumentException(
					"GoblinTaskContainer supported only");
		}
		// to prevent adding same task twice
		remove(command);
		super.execute( command);
	}
	
	@Override
	protected void afterExecute(Runnable r, Throwable t) {
		super.afterExecute(r, t);
		GoblinTaskContainer gtc = (GoblinTaskContainer) r;
		logger.debug("finished executing task "
				+ gtc.getGoblinTask().getClass().getName());

		ListenerInfoLocal listenerInfo = gtc.getGoblinTask().getLocalInfo();
		try {
			// The task has finished, so get returns at once or rethrows the task's exception
			// wrapped in an ExecutionException.
			gtc.get();
		} catch (InterruptedException e) {
			assert(false);
		} catch (ExecutionException e) {
			// AllreadyHandledException means the task already left its error reply. Any other
			// failure is logged and replaced by an unknown-error reply, and the exception that
			// call throws is caught and ignored.
			if ( !(e.getCause() instanceof AllreadyHandledException )) {
				logger.error( "uncaught exception while executing task" , e);
				try {
					listenerInfo.throwAllreadyHandledException("server.common.error.unknown", MessageError.ErrorType.EXCEPTION);
				} catch (AllreadyHandledException e1) {
				}
			}
		}

		GoblinTask task = gtc.getGoblinTask();
		// some listeners might have gotten new messages and need to be send to
		// clients
		task.getServices().getMessageOperator().sendMessages(listenerInfo, true);
		
	}

	@Override
	protected void beforeExecute(Thread t, Runnable r) {
		super.beforeExecute(t, r);
		GoblinTaskContainer gtc = (GoblinTaskContainer) r;
		logger.debug("start executing task "
				+ gtc.getGoblinTask().getClass().getName());

		// Runs on the worker thread, so the task's messages start from an empty list.
		gtc.getGoblinTask().getLocalInfo().prepareMessageCollector();

	}
}
