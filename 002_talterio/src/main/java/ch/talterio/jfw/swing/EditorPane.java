package ch.talterio.jfw.swing;

import javax.swing.JEditorPane;

/** The framework's editor pane (HTML texts of program 002's upload pages). */
public class EditorPane extends JEditorPane {
	/**
	 * Adds no behaviour to JEditorPane.
	 */
	private static final long serialVersionUID = 1L;
}
