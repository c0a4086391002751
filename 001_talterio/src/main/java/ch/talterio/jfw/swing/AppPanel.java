package ch.talterio.jfw.swing;

import java.awt.LayoutManager;

/** The base panel under the name gr.nat's Start uses (see ch.talterio.jfw.gui.BasePanel). */
public class AppPanel extends ch.talterio.jfw.gui.BasePanel {

	public AppPanel(LayoutManager layout) {
		// The layout is passed on; this class adds nothing but its name.
		super(layout);
	}
}
