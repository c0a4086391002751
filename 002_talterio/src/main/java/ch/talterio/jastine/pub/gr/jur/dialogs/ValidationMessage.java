/*
 * Asks a localized yes/no warning question and maps the answer to CONTINUE or CANCEL for the
 * caller.
 */
package ch.talterio.jastine.pub.gr.jur.dialogs;

import ch.talterio.jfw.JfwApplication;
import ch.talterio.jfw.Messages;

import java.text.MessageFormat;

import javax.swing.JOptionPane;

/**
 * Frage nach einer Prüfung mit Fehlern: trotzdem fortfahren (1) oder abbrechen (16).
 */
public final class ValidationMessage {

	public static final int CONTINUE = 1;
	public static final int CANCEL = 16;

	private ValidationMessage() {
	}

	/** @param args Argumente des Texts ({0} ...), oder null */
	public static int show(String titleKey, String messageKey, Object[] args) {
		String text = Messages.getInstance().getString(messageKey);
		// Without arguments the text is not passed through MessageFormat, so apostrophes and
		// braces stay as written.
		if (args != null) {
			text = MessageFormat.format(text, args);
		}
		int answer = JOptionPane.showConfirmDialog(
				JfwApplication.thisApp == null ? null : JfwApplication.thisApp.getMainWindow(),
				text, Messages.getInstance().getString(titleKey), JOptionPane.YES_NO_OPTION,
				JOptionPane.WARNING_MESSAGE);
		// Any answer other than yes, closing the window included, gives CANCEL (16).
		return answer == JOptionPane.YES_OPTION ? CONTINUE : CANCEL;
	}
}
