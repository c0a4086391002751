/*
 * Shows the receipt form for a null document bundle, with a wait cursor on the main frame and busy
 * mode held for the duration.
 */
package ch.talterio.actions;

import ch.talterio.jastine.Application;
import ch.talterio.jastine.DocumentBundle;
import ch.talterio.jastine.pub.gr.nat.Start;
import ch.talterio.jfw.ResourceManager;
import ch.talterio.jfw.action.BaseAction;
import ch.talterio.jfw.util.PathUtil;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

public class QuittungAnzeigenAction extends BaseAction {

  private QuittungAnzeigenAction() {
    super("_menuItemQuittungAnzeigen", new ImageIcon(ResourceManager.getInstance().getResource("document.png")));
  }

  @Override
  protected void performAction(final ActionEvent event) {
    PathUtil.setWaitCursor(Start.getInstance().getMainFrame(), true);
    Application.getInstance().beginBusy();
    try {
      Start.getInstance().showReceiptForm((DocumentBundle) null);
    } finally {
      // Run in finally so busy mode and the wait cursor are undone even when showReceiptForm
      // throws; the undo order is the reverse of the setup order.
      Application.getInstance().endBusy();
      PathUtil.setWaitCursor(Start.getInstance().getMainFrame(), false);
    }
  }
}
