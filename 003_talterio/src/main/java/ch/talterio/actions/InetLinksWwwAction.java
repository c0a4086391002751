/*
 * Opens the browser at the address stored in the messages under _menuItemInetLinksWWW1, so the
 * link follows the message texts, not this code.
 */
package ch.talterio.actions;

import ch.talterio.jfw.ImageResources;
import ch.talterio.jfw.Messages;
import ch.talterio.jfw.action.BaseAction;
import ch.talterio.jfw.gui.Browser;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

public class InetLinksWwwAction extends BaseAction {

	private InetLinksWwwAction() {
		super("_menuItemInetLinks1", "_menuItemInetLinksToolTip1", new ImageIcon(ImageResources.getInstance()
				.getImage("information_white.png")));
	}

	protected void performAction(ActionEvent e) {
		Browser.open(Messages.getInstance()
				.getString("_menuItemInetLinksWWW1"));
	}
}
