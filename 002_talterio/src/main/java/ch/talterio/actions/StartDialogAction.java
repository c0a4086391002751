/*
 * Returns to the start state. Once the save checks pass, it resets navigation, disables navigation
 * on Start and clears the current document.
 */
package ch.talterio.actions;

import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.persistence.document.TaxDocument;
import ch.talterio.jastine.pub.gr.jur.Start;
import ch.talterio.jastine.pub.gr.jur.Workflow;
import ch.talterio.jfw.ResourceLoader;
import ch.talterio.jfw.action.ActionRegistry;
import ch.talterio.jfw.action.BaseAction;

import java.awt.Event;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

/**
 * Kehrt zum Startdialog zurueck.
 */
public class StartDialogAction extends BaseAction {

	private StartDialogAction() {
		super("_menuItemStartDialog","_menuItemStartDialogToolTip"
				,new ImageIcon(ResourceLoader.getInstance().getResource("startdialog.png")));
		this.putValue(Action.ACCELERATOR_KEY,KeyStroke.getKeyStroke(KeyEvent.VK_T,Event.CTRL_MASK));
	}
	
	/**
	 * Both checks apply only while SaveAction is enabled. confirmSave runs first, and
	 * saveAndReturn runs only if it passed; a false from either returns with nothing changed.
	 */
	protected void execute(ActionEvent pEv) {
		//Bei aktiver SaveAction nur wenn der Workflow es erlaubt
		if (ActionRegistry.get(SaveAction.class).isEnabled() && !Workflow.getInstance().confirmSave()) return;
		if (ActionRegistry.get(SaveAction.class).isEnabled() && !Workflow.getInstance().saveAndReturn()) return;
		// The reset runs only after both checks pass, so a cancelled save keeps the current
		// position and document.
		AppContext.getInstance().resetNavigation();
		//Keine Navigation
		Start.getInstance().setNavigationEnabled(false);
		// The cast selects which setCurrentDocument overload receives null.
		Start.getInstance().setCurrentDocument((TaxDocument)null);		
	}
}
