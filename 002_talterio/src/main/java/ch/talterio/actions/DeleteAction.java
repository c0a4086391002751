/*
 * Text-field action bound to the Delete key that clears the text component the event belongs to,
 * marks it changed where it supports that, and puts the focus back into it.
 */
package ch.talterio.actions;

import ch.talterio.jfw.Messages;
import ch.talterio.jfw.action.TextFieldAction;
import ch.talterio.jfw.gui.DirtyComponent;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.KeyStroke;
import javax.swing.text.JTextComponent;

public class DeleteAction extends TextFieldAction {

  private DeleteAction() {
    super(
      "_menuItemLoeschen");

    putValue(Action.SHORT_DESCRIPTION, Messages.getInstance().getString("_menuItemLoeschenToolTip"));
    putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
    putValue(Action.MNEMONIC_KEY, new Integer(Messages.getInstance().getMnemonic("_menuItemLoeschen")));
  }


  public void perform(ActionEvent inEvent) {
    JTextComponent component = getTextComponent(inEvent);
    // When no text component is found for the event, the action does nothing.
    if (component != null) {
      // Setting null text on a JTextComponent removes all existing text.
      component.setText(null);

      // Only components implementing DirtyComponent are flagged as changed; other text components
      // are cleared without such a flag.
      if (component instanceof DirtyComponent) {
        ((DirtyComponent)component).setDirty(true);
      }

      // Returning focus lets the user type into the emptied field straight away.
      component.requestFocusInWindow();
    }
  }
}
