package ch.talterio.jfw.task;

/** {@link ch.talterio.jfw.thread.WorkerThread} under the name parts 001 and 003 use. */
public class TaskThread extends ch.talterio.jfw.thread.WorkerThread {

	public TaskThread() {
		super();
	}

	/**
	 * Arguments go to WorkerThread unchanged, so the thread is a daemon.
	 */
	public TaskThread(Runnable task, String name) {
		super(task, name);
	}
}
