package ch.talterio.actions;

import ch.talterio.jastine.pub.startpanel.ProfileSettings;
import ch.talterio.jfw.ImageResources;
import ch.talterio.jfw.action.BaseAction;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

/**
 * The menu's and tool bar's personal data item: opens the same personal data dialog as
 * PersonalDataAction, with the same label and icon.
 */
public class PersonalDataOverviewAction extends BaseAction {

	private PersonalDataOverviewAction() {
		super("_menuItemPersonalien", "_menuItemPersonalienToolTip", new ImageIcon(ImageResources.getInstance().getImage("users1.png")));
	}

	protected void performAction(ActionEvent e) {
		ProfileSettings.getInstance().showDialog("ch.talterio.jastine.pub.vs.nat.dialogs.PersonalDataDialog");
	}

}
