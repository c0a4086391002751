package ch.talterio.jfw.swing;


/** TabbedPane of the framework under the name some parts import. */
public class TabbedPane extends ch.talterio.jfw.ui.TabbedPane {
	private static final long serialVersionUID = 1L;

	public TabbedPane() {
		super();
	}

	public TabbedPane(int tabPlacement) {
		super(tabPlacement);
	}

	public TabbedPane(int tabPlacement, int tabLayoutPolicy) {
		super(tabPlacement, tabLayoutPolicy);
	}
}
