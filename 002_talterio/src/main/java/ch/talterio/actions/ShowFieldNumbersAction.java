package ch.talterio.actions;

import ch.talterio.jfw.Settings;
import ch.talterio.jfw.action.ActionRegistry;
import ch.talterio.jfw.action.MenuAction;

import java.awt.event.ActionEvent;

/**
 * Blendet die Feldnummern in den Formularen ein oder aus. Die Einstellung wird gespeichert und die Anzeige neu aufgebaut.
 */
public class ShowFieldNumbersAction extends MenuAction {

  private ShowFieldNumbersAction() {
    super("_menuItemFeldnummern", "_menuItemFeldnummernToolTip");
  }

  protected void perform(ActionEvent inEvent) {
    // An unset setting counts as false, so the first call turns field numbers on.
    Settings.getInstance().setBoolean("view.fieldnumbers", !Settings.getInstance().getBoolean("view.fieldnumbers", false));
    // Without the refresh, the new setting would show only at the next redraw.
    ActionRegistry.getAction(RefreshViewAction.class).actionPerformed(inEvent);
  }
}
