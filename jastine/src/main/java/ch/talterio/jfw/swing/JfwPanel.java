/*
 * Puts ch.talterio.jfw.gui.BasePanel under this name; ch.talterio.jfw.swing.BasePanel in turn
 * extends this class. The four constructors pass layout and buffering choices on unchanged.
 */
package ch.talterio.jfw.swing;

import ch.talterio.jfw.gui.BasePanel;
import java.awt.LayoutManager;

/** BasePanel of the framework under the name some parts import. */
public class JfwPanel extends ch.talterio.jfw.gui.BasePanel {
	private static final long serialVersionUID = 1L;

	public JfwPanel() {
		super();
	}

	public JfwPanel(LayoutManager layout) {
		super(layout);
	}

	public JfwPanel(boolean doubleBuffered) {
		super(doubleBuffered);
	}

	public JfwPanel(LayoutManager layout, boolean doubleBuffered) {
		super(layout, doubleBuffered);
	}
}
