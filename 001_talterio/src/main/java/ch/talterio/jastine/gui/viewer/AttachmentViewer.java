package ch.talterio.jastine.gui.viewer;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JFrame;
import javax.swing.JLabel;

/**
 * A window of its own for the attachments of the return (the main window's attachments list),
 * titled like the main window.
 */
public class AttachmentViewer extends JFrame {

	public AttachmentViewer(String title, Icon icon, Component attachments) {
		super(title);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(new JLabel(title, icon, JLabel.LEFT), BorderLayout.NORTH);
		getContentPane().add(attachments, BorderLayout.CENTER);
		pack();
	}

	/** Shows the attachments list anew (after attachments were added or removed). */
	public void refresh() {
		getContentPane().validate();
		repaint();
	}
}
