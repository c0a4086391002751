package ch.talterio.jfw.threads;

/** Another name of the framework worker thread {@link ch.talterio.jfw.thread.WorkerThread}. */
public class WorkerThread extends ch.talterio.jfw.thread.WorkerThread {

	public WorkerThread() {
		super();
	}

	public WorkerThread(String name) {
		super(name);
	}

	public WorkerThread(Runnable task) {
		super(task);
	}

	public WorkerThread(Runnable task, String name) {
		super(task, name);
	}
}
