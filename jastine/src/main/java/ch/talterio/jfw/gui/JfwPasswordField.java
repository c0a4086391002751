package ch.talterio.jfw.gui;

import javax.swing.JPasswordField;

/** The framework's password input field (006 persistence/file/PasswordDialog). */
public class JfwPasswordField extends JPasswordField {

	private static final long serialVersionUID = 1L;

	/**
	 * Plain JPasswordField: the echo character and the columns keep the Swing defaults.
	 */
	public JfwPasswordField() {
		super();
	}
}
