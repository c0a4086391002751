package ch.talterio.jastine.core.view.action;

import ch.talterio.jastine.gui.components.actions.ActionButton;

import javax.swing.Action;

/** An action button of a table row in a table or context dialog (named "Aktionsbutton<n>"). */
public class TableRow extends ActionButton {

	private static final long serialVersionUID = 1L;

	public TableRow(Action action, String name) {
		super(action);
		setName(name);
	}

	/**
	 * The shared Action is switched as well, so other controls using it stay in step; without an
	 * action only this button changes.
	 */
	public void setActionEnabled(boolean enabled) {
		if (getAction() != null) {
			getAction().setEnabled(enabled);
		}
		setEnabled(enabled);
	}

	public ActionButton getButton() {
		return this;
	}
}
