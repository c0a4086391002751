package ch.talterio.actions;

import ch.talterio.jastine.pub.startpanel.ProfileSettings;
import ch.talterio.jfw.ImageResources;
import ch.talterio.jfw.action.BaseAction;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

/**
 * Opens the personal data overview dialog. It shares its label and icon with PersonalDataAction
 * but uses a different dialog class name.
 */
public class PersonalDataOverviewAction extends BaseAction {

	private PersonalDataOverviewAction() {
		super("_menuItemPersonalien", "_menuItemPersonalienToolTip", new ImageIcon(ImageResources.getInstance().getImage("users1.png")));
	}

	protected void performAction(ActionEvent e) {
		ProfileSettings.getInstance().showDialog("ch.talterio.jastine.pub.vs.nat.dialogs.PersonalDataDialog");
	}

}
