package ch.talterio.jfw.swing;

import java.awt.Dimension;

import javax.swing.JComponent;

/** Fixed gap between components of a bar (default 10 x 10 pixels). */
public class JfwSpacer extends JComponent {
	private static final long serialVersionUID = 1L;

	public JfwSpacer() {
		this(10, 10);
	}

	public JfwSpacer(int width, int height) {
		Dimension d = new Dimension(width, height);
		setPreferredSize(d);
		setMinimumSize(d);
		// Minimum, preferred and maximum are equal, so layouts neither grow nor shrink the gap.
		setMaximumSize(d);
	}
}
