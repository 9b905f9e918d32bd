package goblin.common.tools;

import org.apache.log4j.Logger;

/**
 * Logs the steps of a long task with the time each took and the time since the start: at debug
 * level while the total stays within the threshold, at info level beyond it.
 */
public class ProfilingLog {
	private final Logger logger;
	private final long thresholdMillis;
	private final long start;
	private long last;

	public ProfilingLog(Logger logger, long thresholdMillis) {
		this.logger = logger;
		this.thresholdMillis = thresholdMillis;
		start = last = System.currentTimeMillis();
	}

	public void logMessage(String message) {
		long now = System.currentTimeMillis();
		String text = String.format("%s: %d ms (%d ms in all)", message, now - last, now - start);
		last = now;
		if (now - start > thresholdMillis)
			logger.info(text);
		else
			logger.debug(text);
	}
}
