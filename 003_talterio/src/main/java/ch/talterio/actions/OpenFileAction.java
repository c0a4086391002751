/*
 * Opens a tax record on Ctrl+O. Pending changes are confirmed and saved first, then the record is
 * created and personal data may be shown. The workflow then jumps to a start page chosen from
 * MDT_NArt, followed by showFinishedInfo.
 */
package ch.talterio.actions;

import ch.talterio.jastine.Application;
import ch.talterio.jastine.pub.startpanel.ProfileSettings;
import ch.talterio.jastine.pub.startpanel.Start;
import ch.talterio.jastine.pub.vs.nat.values.ValueReader;
import ch.talterio.jastine.workflow.WorkflowStep;
import ch.talterio.jfw.ImageResources;
import ch.talterio.jfw.action.ActionRegistry;
import ch.talterio.jfw.action.BaseAction;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

public class OpenFileAction extends BaseAction {

	private OpenFileAction() {
		super("_menuItemOeffnen", "_menuItemOeffnenToolTip", new ImageIcon(ImageResources.getInstance().getImage("folder_out.png")));
		putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_O, InputEvent.CTRL_MASK));
	}

	protected void performAction(ActionEvent e) {

		Application.getApplication().beginOperation();

		// With SaveAction disabled both conditions are true; otherwise confirmChanges must return
		// true and save must then succeed, and a false confirmChanges means save is never called.
		if ((!ActionRegistry.getAction(SaveAction.class).isEnabled() ||		
				ProfileSettings.getInstance().confirmChanges()) &&
			(!ActionRegistry.getAction(SaveAction.class).isEnabled() ||		
				ProfileSettings.getInstance().save())) {

			Application.getApplication().beginOperation();
			// createRecord gets a null path here, whereas the dropped-file and tax-file actions
			// pass one; on false the operation is ended and nothing else runs.
			if (!Start.getInstance().createRecord(null)) {
				Application.getApplication().endOperation();
			} else {
				ValueReader vAO = new ValueReader(Application.getApplication().getTaxModel());
				if (vAO.getInt("MDT_BUebernommen") == 1) {
					ActionRegistry.getAction(PersonalDataAction.class).actionPerformed(null);
				}
				String sCode = null;
				double valuesArt = Start.getInstance().getRecord().getTaxData().getElement("StaticElements")
												.getElement("MDT_NArt").asDouble();
				// Exact comparisons map MDT_NArt 0.0 to HA, 1.0 to HB and 2.0 to HC, so 1.0 gives
				// step (1, HB, 1); any other value leaves sCode null inside the step.
				if (valuesArt == 0.0) {
					sCode = "HA";
				}
				if (valuesArt ==  1.0) {
					sCode = "HB";
				}
				if (valuesArt ==  2.0) {
					sCode = "HC";
				}
				WorkflowStep vArt = new WorkflowStep(1, 
								sCode, 
								1);
				Application.getApplication().getWorkflow().execute(null, vArt);
				Start.getInstance().showFinishedInfo();
			}
		}
	}

}
