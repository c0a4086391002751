/*
 * Jumps the workflow to page 1 of the BE step for remarks, with a wait cursor on the main frame
 * during the jump.
 */
package ch.talterio.actions;

import ch.talterio.jastine.Application;
import ch.talterio.jastine.pub.startpanel.Start;
import ch.talterio.jastine.workflow.WorkflowStep;
import ch.talterio.jfw.ImageResources;
import ch.talterio.jfw.action.BaseAction;
import ch.talterio.jfw.tools.CursorUtil;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

public class RemarksAction extends BaseAction {

	private RemarksAction() {
		// The same key _HA1_Bemerkungen serves as label and tooltip, so the tooltip repeats the
		// label.
		super("_HA1_Bemerkungen", "_HA1_Bemerkungen", new ImageIcon(ImageResources.getInstance().getImage("document_notebook.png")));
	}

	protected void performAction(ActionEvent e) {

			CursorUtil.setWaitCursor (Start.getInstance ().getMainFrame (), true);
				final WorkflowStep vA = new WorkflowStep (1, "BE", 1);
				Application.getApplication().getWorkflow().execute(null, vA);
			CursorUtil.setWaitCursor (Start.getInstance ().getMainFrame (), false);
	}
}
