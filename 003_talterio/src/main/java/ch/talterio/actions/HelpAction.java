/*
 * Opens the user guide with no help context, showing a wait cursor and holding an application
 * operation open meanwhile.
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

public class HelpAction extends BaseAction {

	private HelpAction() {
		super("_menuItemAnleitung", "_menuItemAnleitungToolTip", new ImageIcon(ImageResources.getInstance().getImage("help.png")));
	}

	protected void performAction(ActionEvent e) {
		CursorUtil.setWaitCursor(Start.getInstance().getMainFrame(), true);
		Application.getApplication().beginOperation();
		try {
			// The cast fixes which showUserGuide overload the null argument binds to.
			Start.getInstance().showUserGuide((HelpContext)null);
		} finally {
			// The finally block ends the operation and restores the cursor even when showing the
			// guide throws.
			Application.getApplication().endOperation();
			CursorUtil.setWaitCursor(Start.getInstance().getMainFrame(), false);
		}
	}

}
