/*
 * Calls Start.showNews with true while the main frame shows a wait cursor and the application is
 * in busy mode; the boolean argument is always true from this action.
 */
package ch.talterio.actions;

import ch.talterio.jastine.Application;
import ch.talterio.jastine.pub.gr.nat.Start;
import ch.talterio.jfw.ResourceManager;
import ch.talterio.jfw.action.BaseAction;
import ch.talterio.jfw.util.PathUtil;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

public class RichtlinienAction extends BaseAction {

  private RichtlinienAction() {
    super("_menuItemStartRichtlinien", "_menuItemStartRichtlinienToolTip", new ImageIcon(ResourceManager.getInstance().getResource("help.png")));
  }

  @Override
  protected void performAction(final ActionEvent e) {
    PathUtil.setWaitCursor(Start.getInstance().getMainFrame(), true);
    Application.getInstance().beginBusy();
    try {
      Start.getInstance().showNews(true);
    } finally {
      Application.getInstance().endBusy();
      PathUtil.setWaitCursor(Start.getInstance().getMainFrame(), false);
    }
  }
}
