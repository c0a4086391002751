package ch.talterio.jfw.concurrent;

/** A daemon thread running a task in the background (program 002). */
public class BackgroundThread extends Thread {

	public BackgroundThread(Runnable task) {
		super(task, "background");
		// Daemon, so an unfinished task does not keep the program running.
		setDaemon(true);
	}
}
