package ch.talterio.actions;

import ch.talterio.jastine.table.RowDeleteHandler;
import ch.talterio.jfw.ResourceManager;
import ch.talterio.jfw.action.ActionRegistry;
import ch.talterio.jfw.action.DelegatingAction;

import javax.swing.ImageIcon;

/**
 * Reagiert auf einen ZeileLoeschen Event
 * 
 * @see DelegatingAction
 */
public class RowDeleteAction extends DelegatingAction {

  /**
   * Konstruktor initialisiert diese Action mit dem Operationsmodus
   */
  private RowDeleteAction() {
    super("_tableSelection.actionDelete", "_ZeileLoeschenToolTip", new ImageIcon(ResourceManager.getInstance().getResource("row_delete.png")));
    // The delegate is looked up in the registry when this action is built. Performing the action
    // forwards to RowDeleteHandler.
    this.setDelegate(ActionRegistry.getAction(RowDeleteHandler.class));
  }
}
