package ch.talterio.jfw.tasks;

import javax.swing.Action;

/** {@link ch.talterio.jfw.thread.ActionTask} under the name part 003 uses; its work is {@link #runTask()}. */
public abstract class ActionTask extends ch.talterio.jfw.thread.ActionTask {

	public ActionTask(Action action) {
		super(action);
	}

	public abstract void runTask();

	/**
	 * Final, so subclasses put their work in runTask(); the base run() keeps the action disabled
	 * around it.
	 */
	public final void execute() {
		runTask();
	}
}
