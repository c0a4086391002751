/*
 * Builds a form on a 3-by-2 grid with 5-pixel gaps: user name, then password, then the sign-in
 * button. Clicking the button hands the credentials to the given AuthSettings.
 */
package ch.talterio.jastine.pub.vs.nat.attachments.api.importdialog;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import ch.talterio.jastine.pub.vs.nat.attachments.api.AuthSettings;
import ch.talterio.jfw.panel.ViewPanel;

/**
 * Asks for the user name and password of the cloud document service and hands them to the sign-in
 * ({@link AuthSettings#submitCredentials}).
 */
public class LoginPanel extends ViewPanel {

	private static final long serialVersionUID = 1L;

	private final JTextField userField = new JTextField(20);
	private final JPasswordField passwordField = new JPasswordField(20);

	public LoginPanel(ImportDialogView dialog, final AuthSettings login) {
		super(new GridLayout(3, 2, 5, 5));
		// The user name is prefilled only when the sign-in already holds one; the password always
		// starts empty.
		if (login.getUsername() != null) {
			userField.setText(login.getUsername());
		}
		JButton signIn = new JButton(ch.talterio.jfw.Messages.getInstance().getString("cloud.login.signin"));
		signIn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Only the user name is trimmed; the password goes on as the char array from
				// getPassword, never as a String.
				login.submitCredentials(userField.getText().trim(), passwordField.getPassword());
			}
		});
		add(new JLabel(ch.talterio.jfw.Messages.getInstance().getString("cloud.login.username")));
		add(userField);
		add(new JLabel(ch.talterio.jfw.Messages.getInstance().getString("cloud.login.password")));
		add(passwordField);
		// The empty label fills the first cell of the last row, so the button sits under the
		// fields.
		add(new JLabel());
		add(signIn);
	}
}
