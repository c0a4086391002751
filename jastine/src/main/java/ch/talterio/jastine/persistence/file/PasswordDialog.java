/*
 * Modal dialog that asks for a password and hands the resulting key to a FileHandle. The
 * constructor builds the layout and then stores the handle. When OK is pressed, onOk turns the
 * typed text into a PasswordKey and passes its key to that handle.
 */
package ch.talterio.jastine.persistence.file;

import ch.talterio.jfw.gui.ContainerPanel;
import ch.talterio.jfw.gui.JfwPasswordField;
import ch.talterio.jfw.widgets.LocalizedLabel;
import ch.talterio.jfw.gui.StandardDialog;
import ch.talterio.jfw.gui.TextFieldSupport;
import ch.talterio.jfw.security.PasswordKey;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JFrame;

/**
 * Pops up a dialog asking the user for a password.
 */
public class PasswordDialog extends StandardDialog {
    private GridBagConstraints labelConstraints;
    private GridBagConstraints fieldConstraints;
    private ContainerPanel panel;
    private JfwPasswordField passwordField;
    private FileHandle callback;

    /**
     * @param frame         parent
     * @param fileHandle    object encapsulating the callback when user
     *                      successfully entered a password
     */
    public PasswordDialog(JFrame frame, FileHandle fileHandle) {
        super(frame, "_PasswortDialog", true);

        labelConstraints = new GridBagConstraints();
        fieldConstraints = new GridBagConstraints();
        panel = new ContainerPanel();
        passwordField = new JfwPasswordField();
        
        setResizable(false);
        setButtons(OK + CANCEL);
        initLayout();
        initPasswordField();
        pack();

        this.callback = fileHandle;
    }

    private void initLayout() {
        labelConstraints.fill = GridBagConstraints.HORIZONTAL;
        labelConstraints.anchor = GridBagConstraints.WEST;
        labelConstraints.insets = new Insets(2, 2, 2, 2);
        fieldConstraints.insets = new Insets(5, 2, 5, 2);
        fieldConstraints.gridwidth = GridBagConstraints.REMAINDER;
        fieldConstraints.weightx = 1;

        panel.setLayout(new GridBagLayout());

        LocalizedLabel passwordLabel = new LocalizedLabel("_PasswortEingabe");
        // This heading label uses fieldConstraints while its anchor is still the default, and with
        // gridwidth REMAINDER it gets a row of its own. GridBagLayout copies the constraints on
        // add, so later changes do not affect it.
        panel.add(passwordLabel, fieldConstraints);

        // From here on, the field constraints anchor to the west, so the password field lines up
        // beside its label.
        fieldConstraints.anchor = GridBagConstraints.WEST;
        panel.add(new LocalizedLabel("_Passwort"), labelConstraints);
        
        panel.add(passwordField, fieldConstraints);

        getContentPane().add(panel, BorderLayout.CENTER);
    }

    private void initPasswordField() {
        // Passes 20 to TextFieldSupport as the maximum length of the password field.
        TextFieldSupport.setMaxLength(passwordField, 20);
    }

    /**
     * @see ch.talterio.jfw.gui.StandardDialog#onOk()
     */
    @Override
    public boolean onOk() {
        // Returns true for any input, including an empty password, so the dialog rejects nothing
        // here.
        PasswordKey credentials = new PasswordKey();
        credentials.setPassword(new String(passwordField.getPassword()));
        callback.setPasswordKey(credentials.getKey());
        return true;
    }
}
