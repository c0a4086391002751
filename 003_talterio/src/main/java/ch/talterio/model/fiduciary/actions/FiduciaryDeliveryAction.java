package ch.talterio.model.fiduciary.actions;

import ch.talterio.actions.UploadAction;
import ch.talterio.jfw.action.ActionRegistry;
import ch.talterio.jfw.action.BaseAction;

import java.awt.event.ActionEvent;

/**
 * Fiduciary module (menu of the fiduciary functions): delivers the open tax return of the client
 * electronically, through the upload wizard (UploadAction).
 */
public class FiduciaryDeliveryAction extends BaseAction {

	private FiduciaryDeliveryAction() {
		// The menu text comes from this resource key.
		super("_menuItemFiduciaryDelivery");
	}

	@Override
	protected void performAction(ActionEvent e) {
		// Forwards the same event to the registered UploadAction, so both menu entries run one
		// upload wizard.
		ActionRegistry.getAction(UploadAction.class).actionPerformed(e);
	}
}
