/*
 * Toggle-menu action that switches a feature in Start on or off to match the item's checked state.
 */
package ch.talterio.actions;

import ch.talterio.jastine.pub.startpanel.Start;
import ch.talterio.jfw.action.BaseAction;
import ch.talterio.jfw.components.ToggleMenuItem;

import java.awt.event.ActionEvent;

public class EnableFiduciaryAction extends BaseAction {
	/** Noargument constructor. */
	private EnableFiduciaryAction() {
		super("_menuItemEnableFiduciary");
	}

	protected void performAction(ActionEvent e) {
		final ToggleMenuItem cb = (ToggleMenuItem)e.getSource();
		// The event source must be a ToggleMenuItem; the feature flag is set before
		// getFunctionMenu is called, and that call's result is not used here.
		Start.getInstance().setFeatureEnabled(cb.getState());
		Start.getInstance().getFunctionMenu();
	}
}
