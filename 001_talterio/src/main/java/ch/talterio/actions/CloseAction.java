/*
 * Close menu action, bound to Ctrl+F4, that closes nothing itself and forwards to the registered
 * StartDialogAction.
 */
package ch.talterio.actions;

import ch.talterio.jfw.action.ActionRegistry;
import ch.talterio.jfw.action.BaseAction;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

public class CloseAction extends BaseAction {

  public CloseAction() {
    super("_menuItemSchliessen", "_menuItemSchliessenToolTip");
    this.putValue(BaseAction.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_F4, InputEvent.CTRL_MASK));
  }

  @Override
  protected void performAction(final ActionEvent e) {
    // The instance the registry returns for StartDialogAction is fired with a null event.
    ActionRegistry.getAction(StartDialogAction.class).actionPerformed(null);
  }
}
