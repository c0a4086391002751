/*
 * Menu action bound to Alt+Right that moves the shared HistoryManager forwards, but only when it
 * reports that it can.
 */
package ch.talterio.actions;

import ch.talterio.jfw.ResourceLoader;
import ch.talterio.jfw.action.MenuAction;
import ch.talterio.jfw.history.HistoryManager;

import java.awt.Event;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

public class HistoryForwardAction extends MenuAction {

  private HistoryForwardAction() {
    super("menuItemHistoryForward",
          "menuItemHistoryForwardToolTip",
          new ImageIcon(ResourceLoader.getInstance().getResource("nav_right_blue.png")));

    putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, Event.ALT_MASK));
  }


  protected void perform(ActionEvent inEvent) {
    // Guarded by canGoForward, so a press when no later entry exists does nothing and goForward is
    // never called in that state.
    if (HistoryManager.getInstance().canGoForward()) {
      HistoryManager.getInstance().goForward();
    }
  }
}
