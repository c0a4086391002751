/*
 * Menu action that prepares for and starts a program update. Unsaved tax-model changes must be
 * saved, or the update is abandoned. It then releases the service and cache registries and runs
 * the Updater, first generally and then for UpdateTarget.PROGRAM.
 */
package ch.talterio.actions;

import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.pub.gr.jur.UpdateTarget;
import ch.talterio.jastine.pub.gr.jur.Workflow;
import ch.talterio.jfw.CacheRegistry;
import ch.talterio.jfw.ServiceRegistry;
import ch.talterio.jfw.action.MenuAction;
import ch.talterio.jfw.update.core.Updater;

import java.awt.event.ActionEvent;

import org.apache.log4j.Logger;

public class ProgramUpdateAction extends MenuAction {
	/**
	 * Shared logger for this action's debug and info messages about the save check.
	 */
	static final Logger LOG = Logger.getLogger("action.ProgramUpdateAction");

  private ProgramUpdateAction() {
    super(
      "_menuItemProgramUpdate");
  }


  protected void perform(ActionEvent inEvent) {
  	try {
  		LOG.debug("Checking for unsaved Taxmodel changes");
  		if (AppContext.getInstance().getTaxModel().hasChanged()) {
  			LOG.debug("taxmodel is dirty.");
  			// Declining the save question ends the action before anything is released or updated.
  			if (!Workflow.getInstance().confirmSave()) {
  			  return;
  			}
  			
  			LOG.debug("saving tax model.");
  			Workflow.getInstance().saveAndReturn();
  			// saveAndReturn's return value is not used; instead hasChanged is checked again, and a
  			// model still reported as changed stops the update.
  			if (AppContext.getInstance().getTaxModel().hasChanged()) {
  			  LOG.info("Update abgebrochen");
  			  return;
  			}
  			
  		}
  		else {
  			LOG.debug("taxmodel is clean.");
  		}
  	}
  	catch (Exception ex) {
  		// Any exception while checking or saving also abandons the update, logged at info level
  		// with the exception.
  		LOG.info("Update abgebrochen", ex);
  		return;
  	}
  	// Registries are released only after the model has been saved or found unchanged; every
  	// earlier return leaves them untouched.
  	ServiceRegistry.getInstance().release();
  	CacheRegistry.getInstance().release();
    Updater.run(true);
    Updater.runTarget(UpdateTarget.PROGRAM, true);
  }
}
