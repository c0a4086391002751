package ch.talterio.jfw.history;

import javax.swing.Action;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The program's history of shown pages; the back and forward actions given to it are enabled
 * whenever there is somewhere to go back or forward to.
 */
public class NavigationHistory extends HistoryManager {

	private Action backAction;
	private Action forwardAction;

	public NavigationHistory() {
		// Registered here so the actions follow every push, clear and navigation.
		addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				updateActions();
			}
		});
	}

	/** The program's page history: the framework's workflow history (filled by the pages TaxManager shows). */
	public static synchronized NavigationHistory getInstance() {
		return ch.talterio.jastine.pub.workflow.WorkflowHistoryManager.getInstance();
	}

	public void setBackAction(Action action) {
		this.backAction = action;
		// Gives the new action the current state at once.
		updateActions();
	}

	public void setForwardAction(Action action) {
		this.forwardAction = action;
		updateActions();
	}

	public boolean isEmpty() {
		return size() == 0;
	}

	private void updateActions() {
		// Either action may be unset; only the ones given are updated.
		if (backAction != null) {
			backAction.setEnabled(canGoBack());
		}
		if (forwardAction != null) {
			forwardAction.setEnabled(canGoForward());
		}
	}
}
