/*
 * Prints blank forms picked in a dialog and keeps the data model's changed flag as it was before
 * printing.
 */
package ch.talterio.actions;

import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.pub.gr.nat.Start;
import ch.talterio.jastine.pub.gr.nat.dialogs.BlankFormsDialog;
import ch.talterio.jfw.JfwApplication;
import ch.talterio.jfw.gui.BaseDialog;

import java.util.LinkedList;

/**
 * 'Print blank forms' menu action
 */
public class PrintBlankAction extends ch.talterio.jfw.action.MenuAction
{
	/**
	 * Standard constructor that inits the action.
	 */
	public PrintBlankAction()
	{
		super("_menuItemDruckenLeer",
			"_menuItemDruckenLeerToolTip");
		JfwApplication app = JfwApplication.thisApp;
		// In run mode 2 the action starts disabled.
		if ( app.getRunMode() == 2 )
		{
			this.setEnabled(false);
		}
	}
		
	/**
	 * Called when the action occurs.
	 * @param e The action.
	 */
	protected void performAction(java.awt.event.ActionEvent e)
	{
		boolean simpleForm = false;
		LinkedList formList = new LinkedList ();
		// Recorded before the dialog runs; if the model was unchanged then, clearChanged below
		// resets the flag after printing.
		boolean previouslyUnchanged = !AppContext.getInstance().getDataModel().hasChanged();
		// formList is passed empty to the dialog and then printed, so the dialog is what fills it.
		BlankFormsDialog blankDialog = new BlankFormsDialog(Start.getInstance().getMainFrame(), formList);
		int response = blankDialog.showDialog();
		if (response == BaseDialog.OK)
		{
			Start.getInstance().print(formList,simpleForm, false);
			blankDialog.saveFormData();
			blankDialog.restoreLocale();
			if ( previouslyUnchanged ) {
				AppContext.getInstance().getDataModel().clearChanged();
			}
			Start.getInstance().updateAttachmentMenus(false);
		}
	}
}
