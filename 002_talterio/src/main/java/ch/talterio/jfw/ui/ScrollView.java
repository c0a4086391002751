package ch.talterio.jfw.ui;

/** Scroll pane under the name program 002's blank forms dialog imports (thin jfw.gui.ScrollPane). */
public class ScrollView extends ch.talterio.jfw.gui.ScrollPane {
	/**
	 * Adds no behaviour to jfw.gui.ScrollPane.
	 */
	private static final long serialVersionUID = 1L;
}
