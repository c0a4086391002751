/*
 * Toolbar action that moves a table row down by forwarding to the RowMoveDownHandler action from
 * the registry, adding its own label, tooltip and down-arrow icon.
 */
package ch.talterio.actions;

import ch.talterio.jastine.table.RowMoveDownHandler;
import ch.talterio.jfw.ResourceManager;
import ch.talterio.jfw.action.ActionRegistry;
import ch.talterio.jfw.action.DelegatingAction;

import javax.swing.ImageIcon;

/**
 * Reagiert auf einen ZeileAbwärtsSchieben
 * 
 * @see DelegatingAction
 */
public class MoveRowDownAction extends DelegatingAction {

  /**
   * Konstruktor initialisiert diese Action mit dem Operationsmodus.
   */
  private MoveRowDownAction() {
    super("_tableSelection.actionMoveDown", "_ZeileAbwaertsSchiebenToolTip",
        new ImageIcon(ResourceManager.getInstance().getResource("navigate_down.png")));
    // The delegate is fixed once, when this action is constructed.
    this.setDelegate(ActionRegistry.getAction(RowMoveDownHandler.class));
  }
}
