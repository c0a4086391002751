package ch.talterio.jastine.core;

import java.awt.BorderLayout;

/**
 * Layout of the main window's content: "ToolbarPanel" on top, "ContentPanel" in the middle,
 * "StatusPanel" at the bottom.
 */
public class MainLayout extends BorderLayout {

	public static final String TOOLBAR = "ToolbarPanel";
	public static final String CONTENT = "ContentPanel";
	public static final String STATUS = "StatusPanel";

	@Override
	public void addLayoutComponent(java.awt.Component comp, Object constraints) {
		if (TOOLBAR.equals(constraints)) {
			constraints = BorderLayout.NORTH;
		} else if (STATUS.equals(constraints)) {
			constraints = BorderLayout.SOUTH;
		} else if (CONTENT.equals(constraints)) {
			constraints = BorderLayout.CENTER;
		}
		super.addLayoutComponent(comp, constraints);
	}
}
