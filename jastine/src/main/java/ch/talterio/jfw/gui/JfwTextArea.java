package ch.talterio.jfw.gui;

import javax.swing.JTextArea;

/** Multi-line text area of the framework; the text is given as it is (not as a resource key). */
public class JfwTextArea extends JTextArea {
	private static final long serialVersionUID = 1L;

	public JfwTextArea() {
		super();
	}

	/**
	 * Unlike the buttons and labels here, the text is not looked up as a key.
	 */
	public JfwTextArea(String text) {
		super(text);
	}
}
