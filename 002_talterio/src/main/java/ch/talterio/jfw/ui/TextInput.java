package ch.talterio.jfw.ui;

/** Text input under the name program 002's blank forms dialog imports (thin jfw.gui.TextInput). */
public class TextInput extends ch.talterio.jfw.gui.TextInput {
	/**
	 * Adds only setContent to jfw.gui.TextInput.
	 */
	private static final long serialVersionUID = 1L;

	/** Sets the text. */
	public void setContent(String text) {
		setText(text);
	}
}
