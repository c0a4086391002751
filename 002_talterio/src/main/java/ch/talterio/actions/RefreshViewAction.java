/*
 * Menu action on F5 that updates the window title and then revalidates and repaints the content
 * scroll pane; ShowGridAction and ShowFieldNumbersAction run it after changing their setting.
 */
package ch.talterio.actions;

import ch.talterio.jastine.pub.gr.jur.Start;
import ch.talterio.jfw.ResourceLoader;
import ch.talterio.jfw.action.MenuAction;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

/**
 * Baut die Anzeige der aktuellen Seite neu auf (F5).
 */
public class RefreshViewAction extends MenuAction {

  private RefreshViewAction() {
    super(
      "_menuItemAktualisieren",
      "_menuItemAktualisierenToolTip",
      new ImageIcon(ResourceLoader.getInstance().getResource("refresh.png")));
    // The modifier 0 binds the plain F5 key, without Ctrl, Shift or Alt.
    putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0));
  }

  protected void perform(ActionEvent inEvent) {
    Start.getInstance().updateTitle();
    // Revalidating before repainting makes the layout be redone first, so the repaint draws the
    // new layout.
    Start.getInstance().getContentScrollPane().revalidate();
    Start.getInstance().getContentScrollPane().repaint();
  }
}
