package ch.talterio.jfw.thread;

/**
 * A named background thread of the program (daemon: it does not keep the program alive).
 */
public class JfwThread extends Thread {

	public JfwThread(Runnable target, String name) {
		super(target, name);
		// Must be set before start(), which is why each constructor does it.
		setDaemon(true);
	}

	/** A thread that runs the given task (004 JstInside). */
	public JfwThread(Runnable target) {
		super(target);
		setDaemon(true);
	}

	public JfwThread(String name) {
		super(name);
		setDaemon(true);
	}
}
