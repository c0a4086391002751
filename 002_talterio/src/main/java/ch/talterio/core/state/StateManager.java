package ch.talterio.core.state;

import ch.talterio.jastine.pub.gr.jur.Start;

/**
 * Brings the main window's state shown to the user (title, status bar) up to date after the
 * current return changed as a whole, e.g. its declaration type (program 002).
 */
public class StateManager {

	private static final StateManager INSTANCE = new StateManager();

	public static StateManager getInstance() {
		return INSTANCE;
	}

	public void refresh() {
		Start start = Start.getInstance();
		// Before the program has started there is no Start instance, and then nothing is updated.
		if (start != null) {
			start.updateTitle();
			start.updateStatusBar();
		}
	}
}
