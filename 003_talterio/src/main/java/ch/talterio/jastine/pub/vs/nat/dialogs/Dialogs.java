package ch.talterio.jastine.pub.vs.nat.dialogs;

import ch.talterio.jfw.Resources;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * Hilfsmethoden für Dialoge mit eigenen Button-Texten.
 */
public class Dialogs {
    /**
     * 
     * @return 8, wenn "Weiter" gewählt wurde, sonst 16.
     * 
     * @param titleId
     *            Die ID des Titels des Dialogs
     * @param messageId
     *            Die ID der Nachricht
     * @param messageArgs
     *            Die Argumente der Nachricht ( {1},{2} usw.)
     */
    public static final int showContinueDialog(String titleId,
            String messageId, Object[] messageArgs) {

        // Button order is return first, continue second.
        String choiceOfReturn = Resources.getInstance().getString("_buttonReturn");
        String choiceOfContinue = Resources.getInstance().getString("_buttonWeiter");
        Object[] options = { choiceOfReturn, choiceOfContinue };

        String alertMessage = Resources.getInstance()
                .formatMessage(messageId, messageArgs);

        String title = Resources.getInstance().getString(titleId);

        JOptionPane pane = new JOptionPane(alertMessage,

        JOptionPane.INFORMATION_MESSAGE);
        pane.setOptions(options);
        JDialog dialog = pane.createDialog(ch.talterio.jfw.app.AppContext.getMainFrame(), title);
        ch.talterio.jfw.tools.UiTools.prepareDialog(dialog);
        dialog.pack();
        // Blocks until the modal dialog is closed.
        dialog.show();

        int returnValue;
        Object selectedValue = pane.getValue();
        // Null means the dialog was closed without pressing a button; it is treated like choosing
        // return.
        if (selectedValue == null) {
            returnValue = 16;
        } else if (selectedValue.equals(choiceOfContinue)) {
            returnValue = 8;
        } else {
            returnValue = 16;
        }
        return returnValue;
    }
}
