/*
 * Declares integer state codes, negative for failure, abort and timeout, zero for idle and
 * positive for progress and lifecycle, plus methods to notify, query, start, stop and report
 * errors.
 */
package ch.talterio.jastine.pub.vs.nat.steps;

public interface StepStatusListener {
	
	/**
	 * -99 lies outside every other code's range.
	 */
	public static int STATE_UNKNOWN = -99;

	public static int STATE_IDLE = 0;
	
	public static int STATE_FAILED = -1;
	public static int STATE_ABORTED = -2;
	public static int STATE_TIMEOUT = -3;
	
	public static int STATE_STARTED = 1;
	public static int STATE_RUNNING = 2;

	public static int STATE_PAUSED = 3;
	public static int STATE_FINISHED = 4;

	public static int STATE_SAVED = 5;
	public static int STATE_LOADED = 6;

	public static int STATE_CLOSED = 7;
	
	public void notifyStatus(int state, Object[] parms);

	public int getState();

	public void start();
	
	public void stop();
	
	public void reportError(int severity, int errorcode, Exception e);

}
