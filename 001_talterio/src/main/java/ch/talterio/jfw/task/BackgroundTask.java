package ch.talterio.jfw.task;

/** Work that runs beside the event thread (a daemon thread, so it never keeps the program alive). */
public class BackgroundTask extends Thread {

	public BackgroundTask(Runnable work) {
		super(work, "BackgroundTask");
		// Must come before start(): Thread refuses setDaemon on a started thread with
		// IllegalThreadStateException.
		setDaemon(true);
	}
}
