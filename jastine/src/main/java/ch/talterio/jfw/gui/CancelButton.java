package ch.talterio.jfw.gui;

import java.awt.Window;
import java.awt.event.WindowEvent;

import javax.swing.SwingUtilities;

/**
 * The cancel button of a dialog (text from the key _buttonCancel): pressed, it cancels the dialog it
 * stands in, as the dialog's close button does.
 */
public class CancelButton extends JfwButton {

	public CancelButton() {
		super("_buttonCancel");
		addActionListener(e -> {
			Window dialog = SwingUtilities.getWindowAncestor(this);
			if (dialog != null) {
				// A WINDOW_CLOSING event runs the window's closing listeners as the close box
				// does; outside a window nothing happens.
				dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING));
			}
		});
	}
}
