package ch.talterio.jfw.ui;

import ch.talterio.jfw.ResourceManager;

import javax.swing.JMenu;

/**
 * A menu whose text and mnemonic come from a resource key.
 */
public class Menu extends JMenu {

	public Menu(String key) {
		super(ResourceManager.getInstance().getString(key));
		int mnemonic = ResourceManager.getInstance().getMnemonic(key);
		// Only a positive mnemonic is set; zero or a negative value leaves the menu without one.
		if (mnemonic > 0) {
			setMnemonic(mnemonic);
		}
	}
}
