/*
 * Opens the internet links dialog with the main frame as owner, from a menu entry with tooltip and
 * icon. A new dialog is built on every call.
 */
package ch.talterio.actions;

import ch.talterio.gui.links.InetLinksDialog;
import ch.talterio.jastine.pub.startpanel.Start;
import ch.talterio.jfw.ImageResources;
import ch.talterio.jfw.action.BaseAction;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

public class InetLinksAction extends BaseAction {

	private InetLinksAction() {
		super("_menuItemInetLinks", "_menuItemInetLinksToolTip", new ImageIcon(ImageResources.getInstance()
				.getImage("environment_information.png")));
	}

	protected void performAction(ActionEvent e) {
		new InetLinksDialog(Start.getInstance ().getMainFrame()).showDialog();
	}

}
