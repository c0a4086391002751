/*
 * Defines a table-row action with a label key, tooltip key and icon; on construction it hands its
 * work to the action the registry holds for MoveRowDownCommand.
 */
package ch.talterio.actions;

import ch.talterio.jastine.command.MoveRowDownCommand;
import ch.talterio.jfw.ResourceLoader;
import ch.talterio.jfw.action.ActionRegistry;
import ch.talterio.jfw.action.RowAction;

import javax.swing.ImageIcon;

public class MoveRowDownAction extends RowAction {

  private MoveRowDownAction() {
    super(
      "_tableSelection.actionMoveDown",
      "_ZeileAbwaertsSchiebenToolTip",
      new ImageIcon(ResourceLoader.getInstance().getResource("navigate_down.png")));

    setDelegate(ActionRegistry.getAction(MoveRowDownCommand.class));
  }
}
