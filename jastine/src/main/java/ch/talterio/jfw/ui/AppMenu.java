package ch.talterio.jfw.ui;

/** Another name of the menu (program 002): text and mnemonic from a resource key. */
public class AppMenu extends Menu {

	/**
	 * The key is handed on to Menu unchanged; this class adds nothing.
	 */
	public AppMenu(String key) {
		super(key);
	}
}
