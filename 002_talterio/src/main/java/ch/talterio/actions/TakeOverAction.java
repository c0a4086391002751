/*
 * Takes over a form by exporting the current document to a fixed target, behind the same save
 * checks used by other actions. On a successful export it may run PersonalienAction and then
 * navigates to page 1 of HA. An AppContext operation brackets the work, and each exit path ends it
 * exactly once.
 */
package ch.talterio.actions;

import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.navigation.Target;
import ch.talterio.jastine.pub.gr.jur.Start;
import ch.talterio.jastine.pub.gr.jur.Workflow;
import ch.talterio.jastine.pub.gr.jur.model.StaticElementAccessor;
import ch.talterio.jfw.action.ActionRegistry;
import ch.talterio.jfw.action.CommandAction;

import java.awt.event.ActionEvent;

/**
 * Logik um ein Formular zu uebernehmen.
 *
 */
public class TakeOverAction extends CommandAction {

	/**
	 * Export target handed to Start.exportDocument; it is set once, by the constructor.
	 */
	private String target;
	
	/**
	 * Default-Konstruktor.
	 */
	private TakeOverAction(String pKey, String pTarget) {
		super(pKey);
		this.target = pTarget;
	}
	
	protected void execute(ActionEvent pEv) {		
		//Darf nur bei zulaessigen Formularen gestartet werden
		//und es darf keine Navigation ausgeloest werden
		AppContext.getInstance().beginOperation();
		// Each guard ends the operation itself before returning, because the operation was begun
		// before any check.
		if (ActionRegistry.get(SaveAction.class).isEnabled() && !Workflow.getInstance().confirmSave()) {
			AppContext.getInstance().endOperation();
			return;
		}
		if (ActionRegistry.get(SaveAction.class).isEnabled() && !Workflow.getInstance().saveAndReturn()) {
			AppContext.getInstance().endOperation();
			return;
		}
		// After a successful export, the operation is ended before the navigation.
		if (Start.getInstance().exportDocument(this.target)) {
			final StaticElementAccessor lAc = new StaticElementAccessor(AppContext.getInstance().getDataModel());
			// PersonalienAction runs only when the data model element MDT_BUebernommen reads 1,
			// and it runs while the operation is still open.
			if (lAc.getInt("MDT_BUebernommen") == 1) {
				ActionRegistry.get(PersonalienAction.class).actionPerformed(null);
			}						
			AppContext.getInstance().endOperation();
			final Target lNewTarget = new Target(1,"HA",1);
			AppContext.getInstance().getNavigator().navigate(null,lNewTarget);
			return;
		}
		// Reached when the export returns false; the operation is ended and no navigation happens.
		AppContext.getInstance().endOperation();
	}
}
