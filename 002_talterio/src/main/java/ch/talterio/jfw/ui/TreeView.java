package ch.talterio.jfw.ui;

/** Tree under the name program 002's blank forms dialog imports (thin jfw.gui.JfwTree). */
public class TreeView extends ch.talterio.jfw.gui.JfwTree {
	/**
	 * Adds no behaviour to JfwTree.
	 */
	private static final long serialVersionUID = 1L;
}
