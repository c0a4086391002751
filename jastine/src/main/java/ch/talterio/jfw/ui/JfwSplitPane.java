package ch.talterio.jfw.ui;

import java.awt.Component;

import javax.swing.JSplitPane;

/** The framework split pane: two components side by side or one above the other. */
public class JfwSplitPane extends JSplitPane {

	public JfwSplitPane(int orientation, Component first, Component second) {
		// Orientation is HORIZONTAL_SPLIT (side by side) or VERTICAL_SPLIT (stacked).
		super(orientation, first, second);
	}
}
