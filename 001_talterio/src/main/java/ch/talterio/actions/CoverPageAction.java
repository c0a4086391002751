/*
 * Shows the cover page while the main frame displays a wait cursor and the application is in busy
 * mode.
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

public class CoverPageAction extends BaseAction {

  private CoverPageAction() {
    super("_menuItemDeckblatt", new ImageIcon(ResourceManager.getInstance().getResource("document.png")));
  }

  @Override
  protected void performAction(final ActionEvent e) {
    PathUtil.setWaitCursor(Start.getInstance().getMainFrame(), true);
    Application.getInstance().beginBusy();
    try {
      // A null bundle is passed to showCoverPage. The finally block ends busy mode and restores
      // the cursor even when showing the page throws, so a failure does not leave the frame
      // waiting.
      Start.getInstance().showCoverPage((DocumentBundle) null);
    } finally {
      Application.getInstance().endBusy();
      PathUtil.setWaitCursor(Start.getInstance().getMainFrame(), false);
    }
  }
}
