/*
 * Table action that appends a row by delegating to the registered RowAddHandler action, supplying
 * only its own label, tooltip and add-after icon.
 */
package ch.talterio.actions;

import ch.talterio.jastine.table.RowAddHandler;
import ch.talterio.jfw.ResourceManager;
import ch.talterio.jfw.action.ActionRegistry;
import ch.talterio.jfw.action.DelegatingAction;

import javax.swing.ImageIcon;

/**
 * Reagiert auf einen ZeileAnfuegen Event.
 * 
 */
public class RowAddAction extends DelegatingAction {

  private RowAddAction() {
    super("_tableSelection.actionAdd", "_ZeileAnfuegenToolTip", new ImageIcon(ResourceManager.getInstance().getResource("row_add_after.png")));
    // The delegate is bound once, at construction.
    this.setDelegate(ActionRegistry.getAction(RowAddHandler.class));
  }
}
