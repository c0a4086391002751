package ch.talterio.jfw.components;

/** Tool bar of the framework (ui.ToolBar) under the name 006 help imports. */
public class JfwToolBar extends ch.talterio.jfw.ui.ToolBar {
	private static final long serialVersionUID = 1L;

	/**
	 * Adds nothing to ui.ToolBar; only the name differs.
	 */
	public JfwToolBar() {
		super();
	}
}
