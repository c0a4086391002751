package ch.talterio.jfw.thread;

/**
 * A background thread for work that must not block the event thread (printing, import, upload).
 * It is a daemon thread, so it does not keep the program alive.
 */
public class WorkerThread extends Thread {

	public WorkerThread() {
		super();
		// Set before start(); a daemon is cut off at exit, so unfinished work is lost.
		setDaemon(true);
	}

	public WorkerThread(String name) {
		super(name);
		setDaemon(true);
	}

	public WorkerThread(Runnable task) {
		super(task);
		setDaemon(true);
	}

	public WorkerThread(Runnable task, String name) {
		super(task, name);
		setDaemon(true);
	}
}
