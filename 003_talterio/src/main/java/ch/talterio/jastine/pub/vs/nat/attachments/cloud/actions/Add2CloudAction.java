package ch.talterio.jastine.pub.vs.nat.attachments.cloud.actions;

import ch.talterio.jfw.action.ActionRegistry;
import ch.talterio.jfw.action.BaseAction;

import java.awt.event.ActionEvent;

/**
 * Attachment panel's cloud button (shown when the cloud is enabled and connected): the cloud import of the
 * Beilagen menu ({@link AddTextAction}).
 */
public class Add2CloudAction extends BaseAction {

	private Add2CloudAction() {
		super("_menuItemAddCloud", "_menuItemAddCloudToolTip");
	}

	protected void performAction(ActionEvent e) {
		// Hands the event to the registered AddTextAction, so the cloud button and the menu entry
		// run the same import.
		ActionRegistry.getAction(AddTextAction.class).actionPerformed(e);
	}
}
