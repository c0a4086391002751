package ch.talterio.jfw.ui;

import javax.swing.JTextArea;

/** Multi-line text input (program 002). */
public class InputArea extends JTextArea {
	/**
	 * Adds no behaviour to JTextArea.
	 */
	private static final long serialVersionUID = 1L;
}
