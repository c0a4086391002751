package ch.talterio.jfw.swing;

/** Tool bar of the framework under the name some parts import. */
public class JfwToolBar extends ch.talterio.jfw.ui.ToolBar {
	private static final long serialVersionUID = 1L;

	/**
	 * No settings beyond ui.ToolBar's.
	 */
	public JfwToolBar() {
		super();
	}
}
