/*
 * Menu action bound to Alt+Left that moves the shared HistoryManager backwards, but only when it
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

public class HistoryBackAction extends MenuAction {

  private HistoryBackAction () {
    super("menuItemHistoryBack",
          "menuItemHistoryBackToolTip",
          new ImageIcon(ResourceLoader.getInstance().getResource("nav_left_blue.png")));

    putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, Event.ALT_MASK));
  }


  protected void perform(ActionEvent inEvent) {
    // Guarded by canGoBack, so a press when no earlier entry exists does nothing and goBack is
    // never called in that state.
    if (HistoryManager.getInstance().canGoBack()) {
      HistoryManager.getInstance().goBack();
    }
  }
}
