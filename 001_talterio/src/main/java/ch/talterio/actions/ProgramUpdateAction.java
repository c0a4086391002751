/*
 * Starts a program update check, first giving the user the chance to save unsaved changes; only
 * when the model is unchanged, or its save is confirmed and resolved, are the service and cache
 * registries released and the checker started.
 */
package ch.talterio.actions;

import ch.talterio.jastine.Application;
import ch.talterio.jastine.pub.gr.nat.Workflow;
import ch.talterio.jfw.CacheRegistry;
import ch.talterio.jfw.ServiceRegistry;
import ch.talterio.jfw.action.BaseAction;
import ch.talterio.jfw.update.check.UpdateChecker;

import java.awt.event.ActionEvent;

import org.apache.log4j.Logger;

public class ProgramUpdateAction extends BaseAction {

  static final Logger log = Logger.getLogger("action.ProgramUpdateAction");

  private ProgramUpdateAction() {
    super("_menuItemProgramUpdate");
  }

  @Override
  protected void performAction(final ActionEvent e) {
    // programmupdate nur ohne unsaved changes
    try {
      log.debug("Checking for unsaved Taxmodel changes");
      if (Application.getInstance().getCurrentData().hasChanged()) {
        log.debug("taxmodel is dirty.");
        // A false from confirmSave or resolvePendingSave cancels the update before anything is
        // released.
        if (!Workflow.getInstance().confirmSave()) {
          return;
        }
        log.debug("saving tax model.");
        if (!Workflow.getInstance().resolvePendingSave()) {
          return;
        }
      } else {
        log.debug("taxmodel is clean.");
      }

    } catch (final Exception ex) {
      // Any exception during this check also aborts the update; it is logged at info level.
      log.info("Update abgebrochen", ex);
      return;
    }

    ServiceRegistry.getInstance().release();
    CacheRegistry.getInstance().release();
    new UpdateChecker().start(true);
  }
}
