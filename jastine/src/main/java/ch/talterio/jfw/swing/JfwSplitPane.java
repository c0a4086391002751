package ch.talterio.jfw.swing;

import java.awt.Component;

/** The framework split pane under the name some parts import. */
public class JfwSplitPane extends ch.talterio.jfw.ui.JfwSplitPane {

	public JfwSplitPane(int orientation, Component first, Component second) {
		super(orientation, first, second);
	}
}
