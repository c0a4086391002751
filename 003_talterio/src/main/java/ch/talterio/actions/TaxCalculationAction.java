/*
 * Jumps the workflow from the page currently shown to page 1 of the CC tax calculation step, under
 * a wait cursor.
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

public class TaxCalculationAction extends BaseAction {

	private TaxCalculationAction() {
		super("_menuItemSteuerberechnung", "_menuItemSteuerberechnung", new ImageIcon(ImageResources.getInstance().getImage("document_percent.png")));
	}

	protected void performAction(ActionEvent e) {

		CursorUtil.setWaitCursor(Start.getInstance().getMainFrame(), true);
		// The source step is the shown page, so a page must be shown.
		WorkflowStep vA = new WorkflowStep(1, 
				Application.getApplication().getCurrentPage().getForm().getDefinition().getName(), 
				Application.getApplication().getCurrentPage().getPageNumber());
		WorkflowStep vB = new WorkflowStep(1, 
				"CC", 
				1);
		// For example, with page 3 of form HA shown, execute receives (1, HA, 3) as source and (1,
		// CC, 1) as target.
		Application.getApplication().getWorkflow().execute(vA, vB);
		CursorUtil.setWaitCursor(Start.getInstance().getMainFrame(), false);

	}
}
