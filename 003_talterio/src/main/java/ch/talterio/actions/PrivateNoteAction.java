/*
 * Moves the workflow to the private note step, page 1 of PN, showing a wait cursor on the main
 * frame meanwhile.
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

public class PrivateNoteAction extends BaseAction {

	private PrivateNoteAction() {
		super("_menuItemPrivatNotiz", "_menuItemPrivatNotizToolTip", new ImageIcon(ImageResources.getInstance().getImage("doc_notebook_empty_p.png")));
	}

	protected void performAction(final ActionEvent e) {
		CursorUtil.setWaitCursor(Start.getInstance().getMainFrame(), true);
		WorkflowStep vA = new WorkflowStep (1, "PN", 1);
		// The source step is null, unlike the tax calculation action, which passes the page
		// currently shown.
		Application.getApplication().getWorkflow().execute(null, vA);
		CursorUtil.setWaitCursor(Start.getInstance().getMainFrame(), false);
	}

}
