/*
 * Scroll pane under this package's name whose four constructors each pass the view and scroll bar
 * policies unchanged to the framework's gui ScrollPane, keeping the vertical-before-horizontal
 * order and adding no state.
 */
package ch.talterio.jfw.ui;

import ch.talterio.jfw.gui.ScrollPane;
import java.awt.Component;

/** ScrollPane of the framework under the name some parts import. */
public class JfwScrollPane extends ch.talterio.jfw.gui.ScrollPane {
	private static final long serialVersionUID = 1L;

	public JfwScrollPane() {
		super();
	}

	public JfwScrollPane(Component view) {
		super(view);
	}

	public JfwScrollPane(Component view, int vsbPolicy, int hsbPolicy) {
		super(view, vsbPolicy, hsbPolicy);
	}

	public JfwScrollPane(int vsbPolicy, int hsbPolicy) {
		super(vsbPolicy, hsbPolicy);
	}
}
