package ch.talterio.jfw.ui;

/** A text input field of a form dialog (gr.nat's name of {@link ch.talterio.jfw.gui.InputField}). */
public class FormTextField extends ch.talterio.jfw.gui.InputField {
	private static final long serialVersionUID = 1L;

	/**
	 * The behaviour is InputField's; only the name differs.
	 */
	public FormTextField() {
		super();
	}
}
