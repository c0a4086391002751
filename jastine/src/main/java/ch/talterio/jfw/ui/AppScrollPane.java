package ch.talterio.jfw.ui;

/** Another name of the framework scroll pane (program 002). */
public class AppScrollPane extends ScrollPane {
	private static final long serialVersionUID = 1L;

	public AppScrollPane() {
		super();
	}
}
