package ch.talterio.jfw.task;

import javax.swing.Action;

/** {@link ch.talterio.jfw.thread.ActionTask} under the name part 001 uses. */
public abstract class ActionTask extends ch.talterio.jfw.thread.ActionTask {

	public ActionTask(Action action) {
		super(action);
	}
}
