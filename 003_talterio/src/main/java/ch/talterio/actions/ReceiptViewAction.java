/*
 * Shows the receipt with no help context while a wait cursor is shown and an application operation
 * is open.
 */
package ch.talterio.actions;

import ch.talterio.jastine.Application;
import ch.talterio.jastine.HelpContext;
import ch.talterio.jastine.pub.startpanel.Start;
import ch.talterio.jfw.ImageResources;
import ch.talterio.jfw.action.BaseAction;
import ch.talterio.jfw.tools.CursorUtil;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

public class ReceiptViewAction extends BaseAction {

	private ReceiptViewAction() {
		super("_menuItemQuittungAnzeigen", new ImageIcon(ImageResources.getInstance().getImage("document.png")));
	}

	protected void performAction(ActionEvent e) {
		CursorUtil.setWaitCursor(Start.getInstance().getMainFrame(), true);
		Application.getApplication().beginOperation();
		try {
			Start.getInstance().showReceipt((HelpContext)null);
		} finally {
			// The finally block closes the operation and resets the cursor even if showReceipt
			// throws; the null is cast to HelpContext to fix the overload.
			Application.getApplication().endOperation();
			CursorUtil.setWaitCursor(Start.getInstance().getMainFrame(), false);
		}
	}
}
