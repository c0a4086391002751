/*
 * Defines a table-row action with a label key, tooltip key and icon; on construction it hands its
 * work to the action the registry holds for AddRowCommand.
 */
package ch.talterio.actions;

import ch.talterio.jastine.command.AddRowCommand;
import ch.talterio.jfw.ResourceLoader;
import ch.talterio.jfw.action.ActionRegistry;
import ch.talterio.jfw.action.RowAction;

import javax.swing.ImageIcon;

public class AddRowAction extends RowAction {

  private AddRowAction() {
    super(
      "_tableSelection.actionAdd",
      "_ZeileAnfuegenToolTip",
      new ImageIcon(ResourceLoader.getInstance().getResource("row_add_after.png")));

    setDelegate(ActionRegistry.getAction(AddRowCommand.class));
  }
}
