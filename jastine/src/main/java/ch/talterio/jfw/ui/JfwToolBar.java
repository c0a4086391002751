package ch.talterio.jfw.ui;

/** Tool bar of the framework under the name 006 pdf imports. */
public class JfwToolBar extends ToolBar {
	/**
	 * Fixed so that serialized forms stay compatible while the class is unchanged.
	 */
	private static final long serialVersionUID = 1L;
}
