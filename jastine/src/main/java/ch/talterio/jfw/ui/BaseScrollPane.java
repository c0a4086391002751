/*
 * Subclass of the framework's ScrollPanel whose constructors pass their arguments straight
 * through.
 */
package ch.talterio.jfw.ui;

import ch.talterio.jfw.gui.ScrollPane;
import java.awt.Component;

/** ScrollPane of the framework under the name some parts import. */
public class BaseScrollPane extends ch.talterio.jfw.gui.ScrollPanel {
	private static final long serialVersionUID = 1L;

	public BaseScrollPane() {
		super();
	}

	public BaseScrollPane(Component view) {
		super(view);
	}

	/**
	 * Policy arguments go to the superclass in the order vertical, then horizontal.
	 */
	public BaseScrollPane(Component view, int vsbPolicy, int hsbPolicy) {
		super(view, vsbPolicy, hsbPolicy);
	}

	public BaseScrollPane(int vsbPolicy, int hsbPolicy) {
		super(vsbPolicy, hsbPolicy);
	}
}
