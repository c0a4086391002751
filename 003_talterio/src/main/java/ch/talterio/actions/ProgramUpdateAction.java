/*
 * Runs the program update check. Unsaved tax model changes must be confirmed and are then saved,
 * and user and system settings are saved. Only after that is the updater initialised and asked to
 * check for updates.
 */
package ch.talterio.actions;

import ch.talterio.jastine.Application;
import ch.talterio.jastine.pub.startpanel.TaxConstants;
import ch.talterio.jastine.pub.startpanel.ProfileSettings;
import ch.talterio.jfw.SystemSettings;
import ch.talterio.jfw.UserSettings;
import ch.talterio.jfw.action.BaseAction;
import ch.talterio.jfw.update.client.Updater;

import java.awt.event.ActionEvent;

import org.apache.log4j.Logger;

public class ProgramUpdateAction extends BaseAction {
	
	static final Logger logger = Logger.getLogger ("action.ProgramUpdateAction");


	private ProgramUpdateAction() {
		super("_menuItemProgramUpdate");
	}

	protected void performAction(ActionEvent e) {
		try {
			logger.debug ("Checking for unsaved Taxmodel changes");
			if (Application.getApplication ().getTaxModel ().hasChanged ()) {
				logger.debug ("taxmodel is dirty.");
				// A refused confirmation returns before any settings are saved or the updater
				// runs.
				if (!ProfileSettings.getInstance ().confirmChanges ()) {
					return;
				}
				logger.debug ("saving tax model.");
				ProfileSettings.getInstance ().save ();
			} else {
				logger.debug ("taxmodel is clean.");
			}
		} catch (Exception ex) {
			// Any exception during the check is logged at info level and ends the action without
			// updating.
			logger.info ("Update abgebrochen", ex);
			return;
		}

		UserSettings.getInstance ().save();
		SystemSettings.getInstance ().save();

		Updater.init (true);
		Updater.checkForUpdates (TaxConstants.APP_NAME, true);
	}

}
