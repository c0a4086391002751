/*
 * Menu action bound to Ctrl+F4 that does no closing work itself but triggers the registry's
 * StartDialogAction instance.
 */
package ch.talterio.actions;

import ch.talterio.jfw.action.ActionRegistry;
import ch.talterio.jfw.action.MenuAction;

import java.awt.Event;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

public class CloseAction extends MenuAction {

  private CloseAction() {
    super(
      "_menuItemSchliessen",
      "_menuItemSchliessenToolTip");

    putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_F4, Event.CTRL_MASK));
  }


  protected void perform(ActionEvent inEvent) {
    // A null event is passed, so StartDialogAction runs without a source or action command.
    ActionRegistry.getAction(StartDialogAction.class).actionPerformed(null);
  }
}
