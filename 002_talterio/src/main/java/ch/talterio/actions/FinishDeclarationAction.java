package ch.talterio.actions;

import ch.talterio.jastine.pub.gr.jur.Start;
import ch.talterio.jastine.pub.gr.jur.Workflow;

import java.awt.event.ActionEvent;

/**
 * Diese Klasse stellt eine Action dar, welche
 * einen Dialog zeigt, falls noch kein Formular
 * im Editor angezeigt wird oder der Workflow es erlaubt.
 *
 */
public class FinishDeclarationAction extends ch.talterio.jfw.action.BaseAction {

	private FinishDeclarationAction() {
		super("_menuItemSteuererklaerungAbschliessen");
	}
	
	protected void execute(ActionEvent pEv) {
		// With no document open, the dialog is always shown.
		boolean lShowDialog = Start.getInstance().getCurrentDocument() == null;
		// With a document open, the workflow must allow both finishing and navigation.
		if (!lShowDialog && Workflow.getInstance().canFinish() 
				&& Workflow.getInstance().saveAndReturn()) lShowDialog = true;
		if (lShowDialog) {
			Start.getInstance().createDefaultHelper().showDialog();
		}
	}
}
