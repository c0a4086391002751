package ch.talterio.jfw.gui;

/** The cancel button of a dialog (text from the key _buttonCancel). */
public class CancelButton extends JfwButton {

	public CancelButton() {
		super("_buttonCancel");
	}
}
