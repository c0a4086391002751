package ch.talterio.jfw.thread;

/**
 * skeleton
 */
public class JfwThread extends Thread {

	public JfwThread() {
	}

	/** A thread that runs the given task (004 JstInside). */
	public JfwThread(Runnable task) {
		super(task);
	}
}
