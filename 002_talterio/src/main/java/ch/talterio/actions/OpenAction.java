/*
 * Menu action bound to Ctrl+O that lets the user confirm and save pending changes, then calls
 * Start.exportDocument. On success it first triggers PersonalienAction when the model's
 * MDT_BUebernommen element is 1, then dispatches the fixed "HA" request.
 */
package ch.talterio.actions;

import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.pub.gr.jur.Workflow;
import ch.talterio.jastine.pub.gr.jur.Start;
import ch.talterio.jastine.pub.gr.jur.model.StaticElementAccessor;
import ch.talterio.jastine.request.ProcessRequest;
import ch.talterio.jfw.ResourceLoader;
import ch.talterio.jfw.action.ActionRegistry;
import ch.talterio.jfw.action.MenuAction;

import java.awt.Event;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

public class OpenAction extends MenuAction {

  private OpenAction() {
    super(
      "_menuItemOeffnen",
      "_menuItemOeffnenToolTip",
      new ImageIcon(ResourceLoader.getInstance().getResource("folder_out.png")));

    putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_O, Event.CTRL_MASK));
  }


  protected void perform(ActionEvent inEvent) {
    AppContext.getInstance().beginWork();

    // When SaveAction is disabled the confirmation is skipped; otherwise confirmSave must return
    // true to continue.
    if (!ActionRegistry.getAction(SaveAction.class).isEnabled() || Workflow.getInstance().confirmSave()) {
      // Same gate for saving: while SaveAction is enabled, saveAndReturn must return true or the
      // open stops here.
      if (!ActionRegistry.getAction(SaveAction.class).isEnabled() || Workflow.getInstance().saveAndReturn()) {
        AppContext.getInstance().beginWork();

        // On false, the work begun above is ended; on true, control passes on to the flag check
        // and the dispatch below.
        if (Start.getInstance().exportDocument(null)) {
          StaticElementAccessor stea = new StaticElementAccessor(AppContext.getInstance().getTaxModel());
          // The flag is read through a StaticElementAccessor over the current tax model; only the
          // value 1 triggers PersonalienAction, with a null event.
          if (stea.getInt("MDT_BUebernommen") == 1) {
            ActionRegistry.getAction(PersonalienAction.class).actionPerformed(null);
          }
          // Dispatched with null as the first argument, the same way TaxReturnAction dispatches
          // its request.
          ProcessRequest request = new ProcessRequest(1, "HA", 1);
          AppContext.getInstance().getDispatcher().dispatch(null, request);
        }
        else {
          AppContext.getInstance().endWork();
        }
      }
    }
  }
}
