package ch.talterio.jfw.timeout;

/** Told when a {@link TimeoutMonitor} runs out before it is stopped. */
public interface ConnectionTimeoutListener {

	/**
	 * Called on the monitor's timer thread, not the Swing event thread.
	 */
	void onConnectionTimeout(TimeoutMonitor monitor);
}
