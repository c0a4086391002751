/*
 * Defines a table-row action with a label key, tooltip key and icon; on construction it hands its
 * work to the action the registry holds for DeleteRowCommand.
 */
package ch.talterio.actions;

import ch.talterio.jastine.command.DeleteRowCommand;
import ch.talterio.jfw.ResourceLoader;
import ch.talterio.jfw.action.ActionRegistry;
import ch.talterio.jfw.action.RowAction;

import javax.swing.ImageIcon;

public class DeleteRowAction extends RowAction {

  private DeleteRowAction() {
    super(
      "_tableSelection.actionDelete",
      "_ZeileLoeschenToolTip",
      new ImageIcon(ResourceLoader.getInstance().getResource("row_delete.png")));
      
    setDelegate(ActionRegistry.getAction(DeleteRowCommand.class));
  }
}
