package ch.talterio.jfw.gui;

/** Tool bar of the framework (ui.ToolBar) under the name 006 attachments imports. */
public class JfwToolBar extends ch.talterio.jfw.ui.ToolBar {
	/**
	 * Adds no members; all behaviour is ui.ToolBar's.
	 */
	private static final long serialVersionUID = 1L;
}
