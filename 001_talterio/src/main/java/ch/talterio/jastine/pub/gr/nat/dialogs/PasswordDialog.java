/*
 * Modal dialog with one password field whose OK handler runs PasswordChecker on the entry. A wrong
 * password shows a message and onOk returns false; a correct one returns true. The
 * AttachmentHolder argument is not used.
 */
package ch.talterio.jastine.pub.gr.nat.dialogs;

import ch.talterio.jastine.persistence.file.AttachmentHolder;
import ch.talterio.jfw.MessageUtil;
import ch.talterio.jfw.gui.BaseDialog;
import ch.talterio.jfw.gui.BasePanel;
import ch.talterio.jfw.gui.FieldUtil;
import ch.talterio.jfw.gui.PasswordInput;
import ch.talterio.jfw.gui.TextLabel;
import ch.talterio.jfw.security.PasswordChecker;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JFrame;

public class PasswordDialog extends BaseDialog {

  private GridBagConstraints labelConstraints = new GridBagConstraints();

  private GridBagConstraints fieldConstraints = new GridBagConstraints();

  private BasePanel inputPanel = new BasePanel();

  private PasswordInput passwordField = new PasswordInput();

  /*
   * 
   * First the constructor
   */
  public PasswordDialog(JFrame parentFrame, AttachmentHolder myAttachements) {
    super(parentFrame, "_PasswortDialog", true);
    setResizable(false);
    setButtons(OK | CANCEL);

    buildForm();
    configurePasswordField();
    pack();
  }

  private void buildForm() {
    labelConstraints.fill = GridBagConstraints.HORIZONTAL;
    labelConstraints.anchor = GridBagConstraints.WEST;
    labelConstraints.insets = new Insets(2, 2, 2, 2);

    fieldConstraints.insets = new Insets(5, 2, 5, 2);
    // REMAINDER puts the heading label on a row of its own.
    fieldConstraints.gridwidth = GridBagConstraints.REMAINDER;
    fieldConstraints.weightx = 1.0;

    inputPanel.setLayout(new GridBagLayout());

    TextLabel inputLabel = new TextLabel("_PasswortEingabe");
    inputPanel.add(inputLabel, fieldConstraints);

    // GridBagLayout keeps a copy of the constraints at add time, so this anchor applies to the
    // password field but not to the heading above.
    fieldConstraints.anchor = GridBagConstraints.WEST;

    // The label uses the default width of one cell, and the field's REMAINDER completes the row.
    inputPanel.add(new TextLabel("_Passwort"), labelConstraints);
    inputPanel.add(passwordField, fieldConstraints);

    getContentPane().add(inputPanel, BorderLayout.CENTER);
  }

  private void configurePasswordField() {
    FieldUtil.setColumns(passwordField, 20);
  }

  /*
   * 
   * The eventhandles
   */
  public boolean onOk() {
    // The typed characters are turned into a String and given to PasswordChecker; only the result
    // of the second check decides the outcome.
    PasswordChecker passwordChecker = new PasswordChecker();
    passwordChecker.check(new String(passwordField.getPassword()));
    if (!passwordChecker.check(new String(passwordField.getPassword()))) {
      MessageUtil.showMessage(this, "_PasswortAendern", "_FalschesPasswort");

      // Returning false reports the failed check to the base dialog after the error message.
      return false;
    }
    return true;
  }
}
