/*
 * Navigation action on the NavigationHistory singleton: it moves one step back, shows a blue
 * left-arrow icon and is bound to Alt+Left.
 */
package ch.talterio.actions;

import ch.talterio.jfw.ResourceManager;
import ch.talterio.jfw.action.BaseAction;
import ch.talterio.jfw.history.NavigationHistory;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

/**
 * Event Action die im Verlauf einen Schritt zurück navigiert.
 *
 */
public class HistoryBackAction extends BaseAction {

  private HistoryBackAction() {
    super("menuItemHistoryBack", "menuItemHistoryBackToolTip", new ImageIcon(ResourceManager.getInstance().getResource("nav_left_blue.png")));
    this.putValue(BaseAction.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, KeyEvent.ALT_MASK));
  }

  @Override
  protected void performAction(final ActionEvent e) {
    // canGoBack is checked first, so at the start of the history the action does nothing instead
    // of calling goBack.
    if (NavigationHistory.getInstance().canGoBack()) {
      NavigationHistory.getInstance().goBack();
    }
  }
}
