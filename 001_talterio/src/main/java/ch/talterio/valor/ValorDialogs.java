package ch.talterio.valor;

import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;

import ch.talterio.jfw.gui.BaseDialog;

/**
 * Shows the dialogs of the valuation server mode (EVAAbxValor) on the event thread.
 */
public final class ValorDialogs {

	private static ValorDialogs instance;

	private ValorDialogs() {
	}

	public static synchronized ValorDialogs getInstance() {
		if (instance == null) {
			instance = new ValorDialogs();
		}
		return instance;
	}

	/**
	 * Shows the modal dialog and waits for it to close.
	 *
	 * @return the flag of the button that closed it (BaseDialog.showDialog)
	 */
	public int showDialog(final BaseDialog dialog) throws InterruptedException, InvocationTargetException {
		// On the event thread invokeAndWait would throw an Error, so the dialog is shown directly.
		if (SwingUtilities.isEventDispatchThread()) {
			return dialog.showDialog();
		}
		// An array holds the result because the anonymous class can set its element, not a local
		// variable.
		final int[] result = new int[1];
		SwingUtilities.invokeAndWait(new Runnable() {
			@Override
			public void run() {
				result[0] = dialog.showDialog();
			}
		});
		return result[0];
	}
}
