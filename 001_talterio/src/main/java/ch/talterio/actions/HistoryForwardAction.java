/*
 * Counterpart of the back action: it moves one step forward in the NavigationHistory singleton,
 * with a blue right-arrow icon and the Alt+Right shortcut.
 */
package ch.talterio.actions;

import ch.talterio.jfw.ResourceManager;
import ch.talterio.jfw.action.BaseAction;
import ch.talterio.jfw.history.NavigationHistory;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

public class HistoryForwardAction extends BaseAction {

  private HistoryForwardAction() {
    super("menuItemHistoryForward", "menuItemHistoryForwardToolTip", new ImageIcon(ResourceManager.getInstance().getResource("nav_right_blue.png")));
    this.putValue(BaseAction.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, KeyEvent.ALT_MASK));
  }

  @Override
  protected void performAction(final ActionEvent e) {
    // Guarded by canGoForward, so at the newest entry nothing happens.
    if (NavigationHistory.getInstance().canGoForward()) {
      NavigationHistory.getInstance().goForward();
    }
  }
}
