package ch.talterio.jfw.tasks;

/** {@link ch.talterio.jfw.task.TaskThread} under the name part 003 uses. */
public class TaskThread extends ch.talterio.jfw.task.TaskThread {

	public TaskThread(Runnable task, String name) {
		super(task, name);
	}
}
