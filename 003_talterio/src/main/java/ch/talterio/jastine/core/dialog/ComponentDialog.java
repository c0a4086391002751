package ch.talterio.jastine.core.dialog;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.WindowConstants;

/**
 * A window of its own showing one component of the main window (e.g. the attachment work area);
 * closing it only hides it.
 */
public class ComponentDialog extends JDialog {

	public ComponentDialog(String title, ImageIcon icon, Component content, boolean modal) {
		setTitle(title);
		setModal(modal);
		if (icon != null) {
			setIconImage(icon.getImage());
		}
		// A Swing component has one parent, so adding it here takes it out of the main window.
		getContentPane().add(content, BorderLayout.CENTER);
		// Hiding keeps the dialog and its content for showing again.
		setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
		pack();
	}
}
