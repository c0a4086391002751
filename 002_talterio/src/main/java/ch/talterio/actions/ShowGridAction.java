package ch.talterio.actions;

import ch.talterio.jfw.Settings;
import ch.talterio.jfw.action.ActionRegistry;
import ch.talterio.jfw.action.MenuAction;

import java.awt.event.ActionEvent;

/**
 * Blendet das Raster in den Formularen ein oder aus. Die Einstellung wird gespeichert und die Anzeige neu aufgebaut.
 */
public class ShowGridAction extends MenuAction {

  private ShowGridAction() {
    super("_menuItemRaster", "_menuItemRasterToolTip");
  }

  protected void perform(ActionEvent inEvent) {
    // An unset setting counts as false, so the first call turns the grid on. The refresh shows the
    // change at once.
    Settings.getInstance().setBoolean("view.grid", !Settings.getInstance().getBoolean("view.grid", false));
    ActionRegistry.getAction(RefreshViewAction.class).actionPerformed(inEvent);
  }
}
