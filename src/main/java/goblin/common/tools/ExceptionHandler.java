package goblin.common.tools;

import org.apache.log4j.Logger;

/**
 * Logs every exception that no code caught, with the thread it ended.
 */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler {
	private static final Logger logger = Logger.getLogger(ExceptionHandler.class);

	public void uncaughtException(Thread thread, Throwable e) {
		logger.error("uncaught exception in thread " + thread.getName(), e);
	}
}
