package ch.talterio.jfw.controls;

import ch.talterio.jfw.gui.BasePanel;

import java.awt.LayoutManager;

/** A panel (gr.nat's name of {@link BasePanel}). */
public class Panel extends BasePanel {
	private static final long serialVersionUID = 1L;

	/**
	 * Both constructors pass straight to BasePanel; nothing else is set here.
	 */
	public Panel() {
		super();
	}

	public Panel(LayoutManager layout) {
		super(layout);
	}
}
