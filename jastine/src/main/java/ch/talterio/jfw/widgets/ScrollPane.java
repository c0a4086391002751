package ch.talterio.jfw.widgets;

import java.awt.Component;

/** ScrollPane of the framework under the name some parts import. */
public class ScrollPane extends ch.talterio.jfw.ui.BaseScrollPane {
	private static final long serialVersionUID = 1L;

	public ScrollPane() {
		super();
	}

	public ScrollPane(Component view) {
		super(view);
	}

	/**
	 * Vertical policy comes before horizontal. Both are ints, so swapping them still compiles.
	 */
	public ScrollPane(Component view, int vsbPolicy, int hsbPolicy) {
		super(view, vsbPolicy, hsbPolicy);
	}

	public ScrollPane(int vsbPolicy, int hsbPolicy) {
		super(vsbPolicy, hsbPolicy);
	}
}
