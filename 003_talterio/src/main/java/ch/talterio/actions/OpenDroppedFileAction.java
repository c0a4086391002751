/*
 * Opens a file dropped onto the application. Once unsaved changes are confirmed and saved, it
 * loads the file as the record, may show personal data, and runs the workflow to page 1 of HA.
 */
package ch.talterio.actions;

import ch.talterio.jastine.Application;
import ch.talterio.jastine.pub.startpanel.ProfileSettings;
import ch.talterio.jastine.pub.startpanel.Start;
import ch.talterio.jastine.pub.vs.nat.values.ValueReader;
import ch.talterio.jastine.workflow.WorkflowStep;
import ch.talterio.jfw.action.ActionRegistry;
import ch.talterio.jfw.action.BaseAction;

import java.awt.event.ActionEvent;
import java.io.File;

public class OpenDroppedFileAction extends BaseAction {

	public void performAction(ActionEvent e) {
		// The event source must be the dropped File, and a null source skips everything.
		File f = (File) e.getSource ();
		if (f != null) {

			Application.getApplication ().beginOperation ();

			// When SaveAction is disabled both tests pass at once; when enabled, the user must
			// confirm and save must succeed, and a refused confirmation skips save by
			// short-circuiting.
			if ((! ActionRegistry.getAction(SaveAction.class).isEnabled() || ProfileSettings.getInstance ().confirmChanges ())
				&& (! ActionRegistry.getAction(SaveAction.class).isEnabled() || ProfileSettings.getInstance ().save ()))
		       {
				Application.getApplication ().beginOperation ();
				if (!Start.getInstance ().createRecord (f.getAbsolutePath ())) {
					Application.getApplication ().endOperation ();
				} else {
					ValueReader vAO = new ValueReader(Application.getApplication ().getTaxModel());
					if(vAO.getInt("MDT_BUebernommen") == 1){
						ActionRegistry.getAction(PersonalDataAction.class).actionPerformed(null);
					}
					WorkflowStep vA = new WorkflowStep (1, "HA", 1);
					Application.getApplication ().getWorkflow ().execute (null, vA);
				}
			}
		}
	}
}
