/*
 * Shows the tax return's main page by navigating to page code "HA" with the arguments 1 and 1,
 * while the main frame shows a wait cursor.
 */
package ch.talterio.actions;

import ch.talterio.jastine.Application;
import ch.talterio.jastine.request.PageRequest;
import ch.talterio.jastine.pub.gr.nat.Start;
import ch.talterio.jfw.ResourceManager;
import ch.talterio.jfw.action.BaseAction;
import ch.talterio.jfw.util.PathUtil;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

/**
 * Zeigt die Steuererklärung an.
 */
public class TaxReturnAction extends BaseAction {

  /**
   * Konstruktor, erzeugt eine neue TaxReturnAction.
   */
  public TaxReturnAction() {
    super("_menuItemSteuererklaerung", "_menuItemSteuererklaerungToolTip", new ImageIcon(ResourceManager.getInstance().getResource("document.png")));
  }

  @Override
  protected void performAction(final ActionEvent e) {
    PathUtil.setWaitCursor(Start.getInstance().getMainFrame(), true);
    final PageRequest request = new PageRequest(1, "HA", 1);
    // navigate gets null where the tax calculation action passes a request for the current page.
    Application.getInstance().getPageController().navigate(null, request);
    PathUtil.setWaitCursor(Start.getInstance().getMainFrame(), false);
  }
}
