/*
 * Menu action on Ctrl+Z that hands the undo to the shared UndoSupport instance; it starts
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
 * Macht die letzte Eingabe rückgängig (Ctrl+Z).
 */
public class UndoAction extends MenuAction {

  private UndoAction() {
    super(
      "_menuItemRueckgaengig",
      "_menuItemRueckgaengigToolTip",
      new ImageIcon(ResourceLoader.getInstance().getResource("undo.png")));
    putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_Z, Event.CTRL_MASK));
    // Disabled at construction because no input has been made yet, so there is nothing to undo.
    setEnabled(false);
  }

  protected void perform(ActionEvent inEvent) {
    UndoSupport.getInstance().undo();
  }
}
