/*
 * Delete action, bound to the Delete key without modifiers, that empties the text component the
 * triggering event points to.
 */
package ch.talterio.actions;

import ch.talterio.jfw.Localizer;
import ch.talterio.jfw.action.BaseAction;
import ch.talterio.jfw.action.TextFieldAction;
import ch.talterio.jfw.gui.DirtyComponent;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;
import javax.swing.text.JTextComponent;

/**
 * Standard Action für Löschen.
 * 
 */
public class DeleteAction extends TextFieldAction {

  /**
   * Tooltip and mnemonic are read from the Localizer and stored as action values after the
   * superclass sets the name.
   */
  public DeleteAction() {
    super("_menuItemLoeschen");
    this.putValue(BaseAction.SHORT_DESCRIPTION, Localizer.getInstance().getString("_menuItemLoeschenToolTip"));
    this.putValue(BaseAction.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
    this.putValue(BaseAction.MNEMONIC_KEY, new Integer(Localizer.getInstance().getMnemonic("_menuItemLoeschen")));
  }

  /**
   * Action performed.
   */
  public void actionPerformed(final ActionEvent e) {
    // getTextComponent resolves the component from the event; when it yields null, the action does
    // nothing.
    final JTextComponent comp = this.getTextComponent(e);
    if (comp != null) {
      // Setting null clears the text. Only DirtyComponent instances are marked dirty.
      comp.setText(null);
      if (comp instanceof DirtyComponent) {
        ((DirtyComponent) comp).setDirty(true);
      }
      // Focus goes back to the emptied field so typing can continue there.
      comp.requestFocusInWindow();
    }
  }
}
