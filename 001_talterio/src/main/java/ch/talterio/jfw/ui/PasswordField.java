package ch.talterio.jfw.ui;

/** A password input field (gr.nat's name of {@link ch.talterio.jfw.gui.JfwPasswordField}). */
public class PasswordField extends ch.talterio.jfw.gui.JfwPasswordField {
	private static final long serialVersionUID = 1L;

	/**
	 * The behaviour is JfwPasswordField's; only the name differs.
	 */
	public PasswordField() {
		super();
	}
}
