package ch.talterio.jfw.swing;

/** A button of a dialog's button bar (text from a resource key). */
public class DialogButton extends ch.talterio.jfw.gui.JfwButton {

	/**
	 * The key goes to JfwButton unchanged.
	 */
	public DialogButton(String key) {
		super(key);
	}
}
