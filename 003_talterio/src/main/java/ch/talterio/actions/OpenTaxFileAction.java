/*
 * Opens the tax file at a path fixed when the action is built. It follows the same confirm, save,
 * load, personal-data and workflow sequence as the dialog-based open action.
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

public class OpenTaxFileAction extends BaseAction {

	/**
	 * Path handed to createRecord on every run, set once in the constructor.
	 */
	private String filePath;

	public OpenTaxFileAction (final String name, final String filePath) {
		super (name);

		this.filePath = filePath;

	}

	public void performAction (ActionEvent e) {

		Application.getApplication ().beginOperation ();

		// When SaveAction is enabled, the user must confirm and the save must succeed before the
		// record is replaced.
		if ((! ActionRegistry.getAction(SaveAction.class).isEnabled() || ProfileSettings.getInstance ().confirmChanges ())
			&& (! ActionRegistry.getAction(SaveAction.class).isEnabled() || ProfileSettings.getInstance ().save ()))
           {
			Application.getApplication ().beginOperation ();
			if (!Start.getInstance ().createRecord (this.filePath)) {
				Application.getApplication ().endOperation ();
			} else {
				ValueReader vAO = new ValueReader(Application.getApplication ().getTaxModel());
				if(vAO.getInt("MDT_BUebernommen") == 1){
					ActionRegistry.getAction(PersonalDataAction.class).actionPerformed(null);
				}
				String sCode = null;
				final double valuesArt = Start.getInstance ().getRecord ().getTaxData ().getElement ("StaticElements").getElement (
																	"MDT_NArt").asDouble ();
				// MDT_NArt values 0.0, 1.0 and 2.0 select HA, HB and HC, so 2.0 yields step (1,
				// HC, 1); any other value leaves sCode null.
				if (valuesArt == 0.0)
					sCode = "HA";
				if (valuesArt == 1.0)
					sCode = "HB";
				if (valuesArt == 2.0)
					sCode = "HC";
				WorkflowStep vArt =
						new WorkflowStep (1, sCode, 1);
				Application.getApplication ().getWorkflow ().execute (null, vArt);
				Start.getInstance ().showFinishedInfo ();
			}

		}
	}
}
