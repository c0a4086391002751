/*
 * Opens the browser at the contact address held in the messages under _menuItemKontaktLink, so the
 * target follows the message texts rather than this code.
 */
package ch.talterio.actions;

import ch.talterio.jfw.ImageResources;
import ch.talterio.jfw.Messages;
import ch.talterio.jfw.action.BaseAction;
import ch.talterio.jfw.gui.Browser;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

public class ContactAction extends BaseAction {

	public ContactAction() {
		super ("_KontaktText", "_KontaktToolTip", new ImageIcon (ImageResources.getInstance()
				.getImage("user1_telephone.png")));
	}

	protected void performAction(ActionEvent e) {
		Browser.open(Messages.getInstance()
				.getString("_menuItemKontaktLink"));
	}
}
