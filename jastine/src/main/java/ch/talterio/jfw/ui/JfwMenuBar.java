package ch.talterio.jfw.ui;

/** Menu bar of the framework under the name 006 help imports. */
public class JfwMenuBar extends MenuBar {
	/**
	 * Fixed so that serialized forms stay compatible while the class is unchanged.
	 */
	private static final long serialVersionUID = 1L;
}
