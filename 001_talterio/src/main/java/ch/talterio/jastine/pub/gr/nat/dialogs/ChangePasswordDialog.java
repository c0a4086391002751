/*
 * Modal dialog with two password fields. Its OK handler accepts the entry only when both fields
 * match and the text passes Validator. It then stores the text and hands the validator's password
 * to the application's login. An empty matching entry closes the dialog without storing anything,
 * so getNewPassword then returns null. Callers read getNewPassword after the dialog has closed.
 */
package ch.talterio.jastine.pub.gr.nat.dialogs;

import ch.talterio.jastine.pub.gr.nat.Start;
import ch.talterio.jfw.MessageUtil;
import ch.talterio.jfw.security.Validator;
import ch.talterio.jfw.gui.BaseDialog;
import ch.talterio.jfw.gui.BasePanel;
import ch.talterio.jfw.ui.InputLimiter;
import ch.talterio.jfw.ui.PasswordField;
import ch.talterio.jfw.ui.TextLabel;
import ch.talterio.jfw.util.PathUtil;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JDialog;
import javax.swing.JFrame;

public class ChangePasswordDialog
  extends BaseDialog {

  private GridBagConstraints labelConstraints = new GridBagConstraints();
  private GridBagConstraints fieldConstraints = new GridBagConstraints();
  private BasePanel formPanel = new BasePanel();
  private PasswordField newPasswordField = new PasswordField();
  private PasswordField confirmPasswordField = new PasswordField();
  /**
   * Set only by onOk after a successful validation; stays null on cancel or when the entry was
   * left empty.
   */
  private String newPassword;

  public ChangePasswordDialog(JFrame owner) {
    super(owner, "_PasswortAendern");
    initDialog();
  }

  public ChangePasswordDialog(JDialog owner) {
    super(owner, "_PasswortAendern");
    initDialog();
  }

  private void initDialog() {
    setResizable(false);
    setModal(true);
    setButtons(OK | CANCEL);
    buildForm();
    // Only the new-password field is passed to InputLimiter, with 20; the confirmation field gets
    // no such call.
    limitPasswordLength();
    pack();
  }

  private void buildForm() {
    // build form elements
    labelConstraints.fill = GridBagConstraints.HORIZONTAL;
    labelConstraints.anchor = GridBagConstraints.WEST;
    labelConstraints.insets = new Insets(2, 2, 2, 2);

    fieldConstraints.fill = GridBagConstraints.HORIZONTAL;
    fieldConstraints.anchor = GridBagConstraints.WEST;
    fieldConstraints.insets = new Insets(2, 2, 2, 2);
    fieldConstraints.gridwidth = 0;
    fieldConstraints.weightx = 1.0d;

    // add fields to panel
    formPanel.setLayout(new GridBagLayout());

    formPanel.add(new TextLabel("_NeuesPasswort"), labelConstraints);
    formPanel.add(newPasswordField, fieldConstraints);

    formPanel.add(new TextLabel("_BestaetigungNeuesPasswort"), labelConstraints);
    formPanel.add(confirmPasswordField, fieldConstraints);

    // add form panel to dialog panel
    getContentPane().add(formPanel, BorderLayout.CENTER);
  }

  private void limitPasswordLength(){
    InputLimiter.limit(newPasswordField,20);
  }

  @Override
  public boolean onOk() {
    String newInput = null;
    String modifiedInput = null;

    // getPassword returns a char array, so both entries are turned into Strings for PathUtil to
    // compare and check.
    newInput = new String(newPasswordField.getPassword());
    modifiedInput = new String(confirmPasswordField.getPassword());

    // Prüfen, ob neuses Passwort und Repetition korrekt
    if(!PathUtil.isEqual(newInput,modifiedInput)){
      MessageUtil.showMessage(this, "_ProgramName", "_FalschesNeuesPasswort");
      // Returning false keeps the dialog open so the user can correct the fields.
      return false;
    }

    // Prüfen, ob ein gültiges Passwort eingegeben wurde
    if(!PathUtil.isNotEmpty(newInput)){
      // Both fields are equal here, so an empty entry means no new password: OK closes without
      // setting newPassword or touching the login.
      return true;
    } else{
      Validator pin = new Validator();
      if (!pin.validate(newInput)){
        MessageUtil.showMessage(this, "_ProgramName", "_UngueltigesPasswort");
        return false;
      }else{
        newPassword = newInput;

        // Geprüftes Passwort an die Anmeldung weitergeben
        Start.getInstance().getLogin().setPassword(pin.getPassword());

        return true;
      }
    }
  }

  /**
   * @return das bestätigte neue Passwort
   */
  public String getNewPassword() {
    return newPassword;
  }
}
