package ch.talterio.jfw.swing;

import java.awt.Dimension;

import javax.swing.JComponent;

/** Filler that takes the free space of a bar (no minimum size, unlimited maximum size). */
public class JfwFiller extends JComponent {
	private static final long serialVersionUID = 1L;

	public JfwFiller() {
		setMinimumSize(new Dimension(0, 0));
		setPreferredSize(new Dimension(0, 0));
		// Short.MAX_VALUE rather than Integer.MAX_VALUE, so layouts that add up maximum sizes do
		// not overflow int.
		setMaximumSize(new Dimension(Short.MAX_VALUE, Short.MAX_VALUE));
	}
}
