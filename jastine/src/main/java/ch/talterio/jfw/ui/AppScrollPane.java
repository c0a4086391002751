package ch.talterio.jfw.ui;

import ch.talterio.jfw.gui.ScrollPane;

/** Another name of the framework scroll pane (program 002). */
public class AppScrollPane extends ScrollPane {
	private static final long serialVersionUID = 1L;

	/**
	 * Adds nothing; only the name differs from ScrollPane.
	 */
	public AppScrollPane() {
		super();
	}
}
