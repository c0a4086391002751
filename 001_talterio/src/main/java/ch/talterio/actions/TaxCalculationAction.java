/*
 * Builds a request describing the current page from its code and mode, then navigates from it to
 * page "SB" under a wait cursor.
 */
package ch.talterio.actions;

import ch.talterio.jastine.Application;
import ch.talterio.jastine.request.PageRequest;
import ch.talterio.jastine.pub.gr.nat.Start;
import ch.talterio.jfw.action.BaseAction;
import ch.talterio.jfw.util.PathUtil;

import java.awt.event.ActionEvent;

/**
 * Startet die Steuerberechnung.
 */
public class TaxCalculationAction extends BaseAction {

  /**
   * Konstruktor
   */
  private TaxCalculationAction() {
    super("_menuItemSteuerberechnung", "_menuItemSteuerberechnungToolTip");
  }

  @Override
  protected void performAction(final ActionEvent e) {
    PathUtil.setWaitCursor(Start.getInstance().getMainFrame(), true);
    final PageRequest request =
      new PageRequest(1, Application.getInstance().getPageController().getCurrent().getCode(),
          Application.getInstance().getPageController().getCurrent().getMode());
    // Both requests pass 1 as their first argument; the origin request carries the current mode as
    // its third, while the target request always uses 1.
    final PageRequest sbRequest = new PageRequest(1, "SB", 1);
    Application.getInstance().getPageController().navigate(request, sbRequest);
    PathUtil.setWaitCursor(Start.getInstance().getMainFrame(), false);
  }
}
