package ch.talterio.jfw.components;

import java.awt.LayoutManager;

/** The base panel under the name gr.nat's main window uses (see ch.talterio.jfw.gui.BasePanel). */
public class JfwPanel extends ch.talterio.jfw.gui.BasePanel {

	/**
	 * Uses BasePanel's no-argument constructor; nothing else is set here.
	 */
	public JfwPanel() {
	}

	public JfwPanel(LayoutManager layout) {
		super(layout);
	}
}
