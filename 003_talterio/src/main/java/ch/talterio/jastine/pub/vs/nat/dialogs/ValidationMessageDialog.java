package ch.talterio.jastine.pub.vs.nat.dialogs;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import ch.talterio.jfw.app.AppContext;
import ch.talterio.jfw.gui.BaseDialog;

/**
 * Tells that the return still has validation messages and asks whether to go on (OK) or back to the
 * forms (BACK).
 */
public class ValidationMessageDialog extends BaseDialog {

	public ValidationMessageDialog(Window owner, String titleKey, String messageKey) {
		super(owner, titleKey, true);
		// Read-only, transparent and wrapped at word boundaries. The 4 rows by 40 columns only set
		// the preferred size.
		JTextArea message = new JTextArea(text(messageKey), 4, 40);
		message.setEditable(false);
		message.setLineWrap(true);
		message.setWrapStyleWord(true);
		message.setOpaque(false);
		message.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		getContentPanel().add(message, BorderLayout.CENTER);
		setButtons(OK | BACK);
	}

	/**
	 * Shows the dialog over the parent (null: the main window).
	 *
	 * @return OK to go on, BACK (16) to return to the forms, CANCEL when closed
	 */
	public static int show(String titleKey, String messageKey, Component parent) {
		// A parent that is a Window owns the dialog itself. Otherwise its enclosing window is
		// used, which is null for a component not yet shown in a window.
		Window owner = parent == null ? AppContext.getMainFrame()
				: parent instanceof Window ? (Window) parent : SwingUtilities.getWindowAncestor(parent);
		ValidationMessageDialog dialog = new ValidationMessageDialog(owner, titleKey, messageKey);
		int result = dialog.showDialog();
		// The dialog is not reused and is released once its answer has been read.
		dialog.destruct();
		return result;
	}
}
