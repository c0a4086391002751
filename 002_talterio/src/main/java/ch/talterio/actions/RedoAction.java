/*
 * Menu action on Ctrl+Y that hands the redo to the shared UndoSupport instance; it starts
 * disabled, so it stays unusable until other code enables it.
 */
package ch.talterio.actions;

import ch.talterio.jfw.ResourceLoader;
import ch.talterio.jfw.action.MenuAction;
import ch.talterio.jfw.undo.UndoSupport;

import java.awt.Event;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

/**
 * Wiederholt die zuletzt rückgängig gemachte Eingabe (Ctrl+Y).
 */
public class RedoAction extends MenuAction {

  private RedoAction() {
    super(
      "_menuItemWiederholen",
      "_menuItemWiederholenToolTip",
      new ImageIcon(ResourceLoader.getInstance().getResource("redo.png")));
    putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_Y, Event.CTRL_MASK));
    // Disabled at construction because no input has been undone yet, so there is nothing to redo.
    setEnabled(false);
  }

  protected void perform(ActionEvent inEvent) {
    UndoSupport.getInstance().redo();
  }
}
