package ch.talterio.jastine.gui;

import java.awt.BorderLayout;

/**
 * Layout of the main window's content: the tool bar ("ToolbarPanel") on top, the content
 * ("ContentPanel") in the middle taking the remaining space, the status bar ("StatusPanel") at the
 * bottom.
 */
public class MainFrameLayout extends BorderLayout {

	private static final long serialVersionUID = 1L;

	public static final String TOOLBAR = "ToolbarPanel";
	public static final String CONTENT = "ContentPanel";
	public static final String STATUS = "StatusPanel";

	@Override
	public void addLayoutComponent(java.awt.Component comp, Object constraints) {
		super.addLayoutComponent(comp, toBorder(constraints));
	}

	private static Object toBorder(Object constraints) {
		if (TOOLBAR.equals(constraints)) {
			return BorderLayout.NORTH;
		}
		if (STATUS.equals(constraints)) {
			return BorderLayout.SOUTH;
		}
		if (CONTENT.equals(constraints)) {
			return BorderLayout.CENTER;
		}
		// Any other constraint, such as BorderLayout's own names, passes through unchanged, so
		// both kinds of name can be used.
		return constraints;
	}
}
