/*
 * Starts a new tax record. When no record is loaded, or the profile allows and confirms auto-new,
 * it copies the current record, resets the application and shows the tax type dialog on the copy's
 * model. OK makes the copy the current record and sets the start class to the personal data
 * dialog; cancel clears the record.
 */
package ch.talterio.actions;

import ch.talterio.jastine.Application;
import ch.talterio.jastine.data.record.AppContext;
import ch.talterio.jastine.pub.startpanel.ProfileSettings;
import ch.talterio.jastine.pub.startpanel.Start;
import ch.talterio.jastine.pub.vs.nat.dialogs.TaxTypeDialog;
import ch.talterio.jfw.gui.BaseDialog;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

public class NewAction extends ch.talterio.jfw.action.BaseAction {

    private NewAction() {
        super("_menuItemNeu",
                "_menuItemNeuToolTip",
                new ImageIcon(ch.talterio.jfw.ResourceRegistry.getInstance().getImage("document_new.png")));
        putValue(AbstractAction.ACCELERATOR_KEY, 
                KeyStroke.getKeyStroke(KeyEvent.VK_N, java.awt.Event.CTRL_MASK));
    }

    protected void performAction(ActionEvent e) {
        // fill begins true only when no record is loaded; an open record is replaced only if both
        // profile flags are set.
        boolean fill = (null == Start.getInstance().getRecord());
        if (!fill && ProfileSettings.getInstance().isAutoNewEnabled()
            && ProfileSettings.getInstance().isAutoNewConfirmed()) {
            fill = true;
        }
        if (fill) {
            // The copy is taken before the reset, and its model is what the dialog below receives.
            AppContext state = Start.getInstance().createRecordCopy();
            Application.getInstance()
                    .reset();
            
            TaxTypeDialog dlg = new TaxTypeDialog(
                Start.getInstance().getMainFrame(),
                state.getModel());
            
            if (dlg.showDialog() == BaseDialog.OK) {
                Start.getInstance().setRecord(state);
                ProfileSettings.getInstance().setStartClass(
                    "ch.talterio.jastine.pub.vs.nat.dialogs.PersonalDataDialog");
            } else {
                // After cancel no record is loaded, even if one was open before the reset.
                Start.getInstance().setRecord(null);
            }
        }
    }
}
