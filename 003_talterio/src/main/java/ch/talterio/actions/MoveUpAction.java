/*
 * Action for moving a table row up, with its label, tooltip and up-arrow icon; the work is left to
 * a target of type TableRowHandler.
 */
package ch.talterio.actions;

import javax.swing.ImageIcon;

public class MoveUpAction extends ch.talterio.jfw.action.TargetedAction {

    private MoveUpAction() {
        super("_tableSelection.actionMoveUp", 
                "_ZeileAufwaertsSchiebenToolTip",
                new ImageIcon(ch.talterio.jfw.ResourceRegistry.getInstance().getImage("navigate_up.png")));
        // Binds the action to TableRowHandler targets, since this class has no action code of its
        // own.
        setTarget(ch.talterio.jfw.action.ActionTargets
                .of(ch.talterio.jastine.table.TableRowHandler.class));
    }
}
