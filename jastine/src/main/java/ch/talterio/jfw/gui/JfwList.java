package ch.talterio.jfw.gui;

import javax.swing.JList;

/** List of the framework: a JList showing its entries with the framework's cell renderers. */
public class JfwList<E> extends JList<E> {
	private static final long serialVersionUID = 1L;

	public JfwList() {
		super();
	}

	/**
	 * This only passes the items on to JList; nothing else is set here.
	 */
	public JfwList(E[] items) {
		super(items);
	}
}
