package ch.talterio.jfw.ui;


/** TabbedPane of the framework under the name some parts import. */
public class TabbedPane extends ch.talterio.jfw.ui.JfwTabbedPane {
	private static final long serialVersionUID = 1L;

	public TabbedPane() {
		super();
	}

	public TabbedPane(int tabPlacement) {
		super(tabPlacement);
	}

	/**
	 * Placement and layout policy are passed on unchanged to JfwTabbedPane.
	 */
	public TabbedPane(int tabPlacement, int tabLayoutPolicy) {
		super(tabPlacement, tabLayoutPolicy);
	}
}
