/*
 * Menu action for a toggle item that passes the item's checked state as the first flag of
 * Start.updateView, with both other flags true.
 */
package ch.talterio.actions;

import ch.talterio.jastine.pub.startpanel.Start;
import ch.talterio.jfw.action.BaseAction;
import ch.talterio.jfw.components.ToggleMenuItem;

import java.awt.event.ActionEvent;

public class CheckboxAction extends BaseAction {
	/** Noargument constructor. */
	private CheckboxAction() {
		super("_menuItemPruefen", "_menuItemPruefenToolTip");
	}

	protected void performAction(ActionEvent e) {
		// The event source must be a ToggleMenuItem, or the cast throws ClassCastException.
		final ToggleMenuItem cb = (ToggleMenuItem)e.getSource();
		boolean checkFilledFields = cb.getState();
		Start.getInstance().updateView(checkFilledFields, true, true);
	}
}
