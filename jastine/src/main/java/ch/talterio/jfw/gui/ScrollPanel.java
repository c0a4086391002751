package ch.talterio.jfw.gui;

import java.awt.Component;

/** ScrollPane of the framework under the name some parts import. */
public class ScrollPanel extends ch.talterio.jfw.swing.JfwScrollPane {
	private static final long serialVersionUID = 1L;

	/**
	 * Constructors pass their arguments unchanged to the swing package's JfwScrollPane.
	 */
	public ScrollPanel() {
		super();
	}

	public ScrollPanel(Component view) {
		super(view);
	}

	public ScrollPanel(Component view, int vsbPolicy, int hsbPolicy) {
		super(view, vsbPolicy, hsbPolicy);
	}

	public ScrollPanel(int vsbPolicy, int hsbPolicy) {
		super(vsbPolicy, hsbPolicy);
	}
}
