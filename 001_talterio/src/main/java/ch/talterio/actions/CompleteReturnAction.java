package ch.talterio.actions;

import ch.talterio.jastine.pub.gr.nat.Start;
import ch.talterio.jastine.pub.gr.nat.Workflow;

public class CompleteReturnAction extends ch.talterio.jfw.action.MenuAction
{
	
	/**
	 * A generic constructor
	 */
	private CompleteReturnAction()
	{
		super("_menuItemSteuererklaerungAbschliessen");
	}

	/**
	 * Called when the action occurs.
	 * @param e The action.
	 */
	protected void performAction(java.awt.event.ActionEvent e)
	{
		boolean proceed=false;

		// With no declaration open nothing needs saving, so the dialog shows at once.
		if (Start.getInstance().getCurrentForm()==null) {
			proceed=true;
		}  else if (Workflow.getInstance().confirmSaveSofTax()) { 	//check if the user wants to save
				if (Workflow.getInstance().resolvePendingSave()) { 			//do the saving
					//proceed if this proceeds
					proceed=true;
				}
		}

		if (proceed) {
			Start.getInstance().getCompletionDialog().showDialog();
		}
	}
}
