package ch.talterio.jfw.history;

import javax.swing.Action;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The page history of gr.nat (one {@link HistoryManager} for the program). The back and forward
 * actions handed over follow it: each is enabled only while there is an entry to go to.
 */
public class NavigationHistory extends HistoryManager {

	private static NavigationHistory instance;

	private Action backAction;
	private Action forwardAction;

	protected NavigationHistory() {
		addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				updateActions();
			}
		});
	}

	public static synchronized NavigationHistory getInstance() {
		if (instance == null) {
			instance = new NavigationHistory();
		}
		return instance;
	}

	public void setBackAction(Action action) {
		backAction = action;
		updateActions();
	}

	public void setForwardAction(Action action) {
		forwardAction = action;
		updateActions();
	}

	private void updateActions() {
		if (backAction != null) {
			backAction.setEnabled(canGoBack());
		}
		if (forwardAction != null) {
			forwardAction.setEnabled(canGoForward());
		}
	}
}
