package ch.talterio.jfw.tools;

import java.awt.Component;
import java.awt.event.KeyEvent;

import javax.swing.JDialog;
import javax.swing.WindowConstants;

/**
 * {@link Tools} under the name part 003 uses, with its few UI helpers.
 */
public class UiTools extends Tools {

	protected UiTools() {
	}

	/** Shows (or removes) the busy cursor on the component. */
	public static void setBusyCursor(Component c, boolean busy) {
		setWaitCursor(c, busy);
	}

	/** Key code of the digit key 0..9 (e.g. for Ctrl+digit shortcuts). */
	public static int getDigitKeyCode(int digit) {
		// VK_0 to VK_9 are consecutive codes, so 3 gives VK_3. Digits outside 0..9 give other
		// keys.
		return KeyEvent.VK_0 + digit;
	}

	/** Number of characters of a text; null counts as 0. */
	public static int textLength(String text) {
		return text == null ? 0 : text.length();
	}

	/** Readies a dialog made from an option pane: disposed when closed, centred on its owner. */
	public static void prepareDialog(JDialog dialog) {
		// The dialog is disposed rather than hidden, so a closed dialog releases its resources.
		dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		// A null owner centres the dialog on the screen.
		dialog.setLocationRelativeTo(dialog.getOwner());
	}
}
