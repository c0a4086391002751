package ch.talterio.jfw.errors;

import org.apache.log4j.Logger;

/**
 * Handler of exceptions that nothing else catches: logs them with their stack trace.
 */
public class DefaultExceptionHandler implements Thread.UncaughtExceptionHandler {

	private static final Logger LOG = Logger.getLogger("jfw.errors.DefaultExceptionHandler");

	public void uncaughtException(Thread thread, Throwable throwable) {
		// Only logs: the thread that threw still ends, and nothing is shown to the user.
		LOG.error("Unbehandelte Ausnahme in " + thread.getName(), throwable);
	}
}
