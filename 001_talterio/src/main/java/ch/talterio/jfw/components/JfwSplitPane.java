package ch.talterio.jfw.components;

import java.awt.Component;

/** The split pane under the name gr.nat's main window uses (see ch.talterio.jfw.ui.JfwSplitPane). */
public class JfwSplitPane extends ch.talterio.jfw.ui.JfwSplitPane {

	public JfwSplitPane(int orientation, Component first, Component second) {
		super(orientation, first, second);
	}
}
