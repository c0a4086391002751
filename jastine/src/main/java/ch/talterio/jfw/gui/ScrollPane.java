/*
 * Makes a JScrollPane whose scroll bars move 16 units per wheel notch or arrow click, whichever
 * constructor is used.
 */
package ch.talterio.jfw.gui;

import java.awt.Component;

import javax.swing.JScrollPane;

/** Scroll pane of the framework, with a faster wheel/arrow scroll step. */
public class ScrollPane extends JScrollPane {
	private static final long serialVersionUID = 1L;

	public ScrollPane() {
		super();
		init();
	}

	public ScrollPane(Component view) {
		super(view);
		init();
	}

	public ScrollPane(Component view, int vsbPolicy, int hsbPolicy) {
		super(view, vsbPolicy, hsbPolicy);
		init();
	}

	public ScrollPane(int vsbPolicy, int hsbPolicy) {
		super(vsbPolicy, hsbPolicy);
		init();
	}

	private void init() {
		// init runs after super(...) in every constructor, because the scroll bars exist only once
		// the JScrollPane constructor has made them.
		getVerticalScrollBar().setUnitIncrement(16);
		getHorizontalScrollBar().setUnitIncrement(16);
	}
}
