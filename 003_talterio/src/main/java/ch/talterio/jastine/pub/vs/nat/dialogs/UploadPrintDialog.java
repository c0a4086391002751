package ch.talterio.jastine.pub.vs.nat.dialogs;

import java.awt.Frame;

import javax.swing.JOptionPane;

import ch.talterio.jfw.JfwApplication;
import ch.talterio.jfw.MessageBox;

/**
 * Before printing, when the upload service is reachable: asks whether the return is to be transmitted
 * electronically instead ({@link #showDialog()}: YES upload, NO print, CANCEL neither).
 */
public class UploadPrintDialog {

	private final Frame owner;

	public UploadPrintDialog(Frame owner) {
		this.owner = owner;
	}

	/** @return JOptionPane.YES_OPTION (upload), NO_OPTION (print) or CANCEL_OPTION (also when closed) */
	public int showDialog() {
		// The title is null when no application instance is set. The message is given as the key
		// upload.printorupload.
		int answer = MessageBox.showOptionDialog(owner,
				JfwApplication.thisApp == null ? null : JfwApplication.thisApp.getApplicationTitle(),
				"upload.printorupload", null, JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_CANCEL_OPTION);
		// A negative answer, such as JOptionPane.CLOSED_OPTION (-1) when the window is closed,
		// becomes CANCEL_OPTION. Callers then handle only three values.
		return answer < 0 ? JOptionPane.CANCEL_OPTION : answer;
	}
}
