/*
 * Menu action that asks the start screen to confirm closing the application, triggered by Alt+F4.
 */
package ch.talterio.actions;

import ch.talterio.jastine.pub.startpanel.Start;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;

public class ExitAction extends ch.talterio.jfw.action.BaseAction {

    /**
     * The private constructor keeps other classes from creating this action directly.
     */
    private ExitAction() {
        super("_menuItemBeenden");
        putValue(AbstractAction.ACCELERATOR_KEY, 
                KeyStroke.getKeyStroke(KeyEvent.VK_F4, java.awt.Event.ALT_MASK));
    }

    protected void performAction(ActionEvent e) {
        // Passes true to confirmClose; Start decides what that flag means.
        Start.getInstance().confirmClose(true);
    }
}
