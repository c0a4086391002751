package ch.talterio.jfw.ui;

/** Input field with an action button beside it (program 002; the field part). */
public class ActionField extends ch.talterio.jfw.gui.InputField {
	/**
	 * Adds no behaviour to InputField; the button lies outside this class.
	 */
	private static final long serialVersionUID = 1L;
}
