package ch.talterio.jfw.ui;

/** Tree under the name program 002's print dialog imports (thin jfw.gui.JfwTree). */
public class Tree extends ch.talterio.jfw.gui.JfwTree {
	/**
	 * Adds no behaviour to JfwTree.
	 */
	private static final long serialVersionUID = 1L;
}
