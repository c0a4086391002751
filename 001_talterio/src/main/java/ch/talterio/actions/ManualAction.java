/*
 * Shows the user manual, wrapping the call in a wait cursor on the main frame and the
 * application's busy mode.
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

/**
 * Action zum Anzeigen der Bedienungsanleitung
 */
public class ManualAction extends BaseAction {

  public ManualAction() {
    super("_menuItemAnleitung", "_menuItemAnleitungToolTip", new ImageIcon(ResourceManager.getInstance().getResource("help.png")));
  }

  @Override
  protected void performAction(final ActionEvent e) {
    PathUtil.setWaitCursor(Start.getInstance().getMainFrame(), true);
    Application.getInstance().beginBusy();
    try {
      // A null bundle is passed. Busy mode ends and the cursor resets in finally, in the reverse
      // order they were set, even if showManual throws.
      Start.getInstance().showManual((DocumentBundle) null);
    } finally {
      Application.getInstance().endBusy();
      PathUtil.setWaitCursor(Start.getInstance().getMainFrame(), false);
    }
  }
}
