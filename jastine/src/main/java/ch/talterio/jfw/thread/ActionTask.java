package ch.talterio.jfw.thread;

import javax.swing.Action;
import javax.swing.SwingUtilities;

/**
 * The work of an action run in a worker thread: the action is disabled while the work runs, so it
 * cannot be started twice, and set back to its former state afterwards.
 */
public abstract class ActionTask implements Runnable {

	private final Action action;

	public ActionTask(Action action) {
		this.action = action;
	}

	/** The work itself. */
	public abstract void execute();

	public void run() {
		// Read before disabling, so the former state and not false is restored.
		boolean wasEnabled = action != null && action.isEnabled();
		// Queued on the event thread; runs before the re-enable queued in finally.
		setEnabled(false);
		try {
			execute();
		} finally {
			// Runs even when execute() throws, so the action is never left disabled.
			setEnabled(wasEnabled);
		}
	}

	private void setEnabled(final boolean enabled) {
		if (action != null) {
			// Action state is changed on the event thread only.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					action.setEnabled(enabled);
				}
			});
		}
	}
}
