package ch.talterio.jfw.ui;

import javax.swing.JTextField;

/** The text field that edits a cell of a table dialog's grid. */
public class TextEditor extends JTextField {

	/**
	 * Only the serial version is added; the behaviour is JTextField's.
	 */
	private static final long serialVersionUID = 1L;
}
