package ch.talterio.jfw.gui;

import javax.swing.JTextPane;

/** A styled text pane (plain or HTML text). */
public class TextPane extends JTextPane {
	private static final long serialVersionUID = 1L;

	public TextPane() {
		super();
	}
}
