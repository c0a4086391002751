package ch.talterio.jfw.components;

/** Text field used as the editor of an editable combo box. */
public class EditorTextField extends ch.talterio.jfw.widgets.JfwTextField {
	/**
	 * No code of its own; it all comes from JfwTextField.
	 */
	private static final long serialVersionUID = 1L;
}
