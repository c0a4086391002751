/*
 * Shows the personal data dialog, named by its full class name, through ProfileSettings; the
 * file-opening actions run it directly when MDT_BUebernommen is 1.
 */
package ch.talterio.actions;

import ch.talterio.jastine.pub.startpanel.ProfileSettings;
import ch.talterio.jfw.ImageResources;
import ch.talterio.jfw.action.BaseAction;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

public class PersonalDataAction extends BaseAction {

	public PersonalDataAction() {
		super("_menuItemPersonalien", "_menuItemPersonalienToolTip", new ImageIcon(ImageResources.getInstance().getImage("users1.png")));
	}

	protected void performAction(ActionEvent e) {
		ProfileSettings.getInstance().showDialog("ch.talterio.jastine.pub.vs.nat.dialogs.PersonalDataDialog");
	}
}
