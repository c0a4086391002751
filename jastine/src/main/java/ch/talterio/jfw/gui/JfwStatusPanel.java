package ch.talterio.jfw.gui;

import java.awt.FlowLayout;

import javax.swing.JPanel;

/** A status line panel of a dialog. */
public class JfwStatusPanel extends JPanel {

	public JfwStatusPanel() {
		// Left-aligned flow, so status items line up from the left edge.
		super(new FlowLayout(FlowLayout.LEFT));
	}
}
