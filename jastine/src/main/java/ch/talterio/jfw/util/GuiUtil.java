package ch.talterio.jfw.util;

import java.awt.Window;
import java.awt.event.KeyEvent;

/**
 * Another name of the framework helpers {@link StringUtils} (program 002), with the GUI helpers
 * its callers add.
 */
public class GuiUtil extends StringUtils {

	protected GuiUtil() {
	}

	/** The key code of the digit key for 0..9 (e.g. 3 gives VK_3). */
	public static int getDigitKeyCode(int digit) {
		// The VK_0..VK_9 codes are consecutive, so only 0..9 give digit keys; other values give
		// unrelated key codes.
		return KeyEvent.VK_0 + digit;
	}

	/** Prepares a dialog for display: fixed size, centred on its owner. */
	public static void prepareDialog(Window dialog) {
		if (dialog instanceof java.awt.Dialog) {
			((java.awt.Dialog) dialog).setResizable(false);
		}
		// A dialog without an owner is centred on the screen.
		dialog.setLocationRelativeTo(dialog.getOwner());
	}
}
