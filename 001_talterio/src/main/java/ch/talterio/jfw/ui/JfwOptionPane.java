package ch.talterio.jfw.ui;

import javax.swing.JOptionPane;

/** The option pane of gr.nat's dialogs (a Swing {@link JOptionPane}). */
public class JfwOptionPane extends JOptionPane {
	private static final long serialVersionUID = 1L;

	/**
	 * messageType is one of JOptionPane's message constants, e.g. ERROR_MESSAGE.
	 */
	public JfwOptionPane(Object message, int messageType) {
		super(message, messageType);
	}
}
