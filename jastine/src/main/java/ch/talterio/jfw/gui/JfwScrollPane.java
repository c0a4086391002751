package ch.talterio.jfw.gui;

/** Another name of the framework scroll pane (program 002). */
public class JfwScrollPane extends ScrollPane {
	private static final long serialVersionUID = 1L;

	/**
	 * Gets the 16-pixel scroll step from ScrollPane's constructor and adds nothing else.
	 */
	public JfwScrollPane() {
		super();
	}
}
