package ch.talterio.jfw.ui;

/** Menu of the framework under the name 006 help imports. */
public class JfwMenu extends Menu {
	private static final long serialVersionUID = 1L;

	/**
	 * The key is passed on to Menu unchanged.
	 */
	public JfwMenu(String key) {
		super(key);
	}
}
