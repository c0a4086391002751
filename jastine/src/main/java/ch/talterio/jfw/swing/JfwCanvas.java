package ch.talterio.jfw.swing;

import javax.swing.JPanel;

/** A plain surface that components are placed on by their bounds (012 form.component.Canvas). */
public class JfwCanvas extends JPanel {
	private static final long serialVersionUID = 1L;

	public JfwCanvas() {
		// Not opaque, so the parent's background shows through.
		setOpaque(false);
	}
}
