package ch.talterio.jastine.gui.frames;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JFrame;
import javax.swing.JLabel;

/**
 * A separate window that shows a component of the main window under a title line with icon.
 */
public class TitledWindow extends JFrame {

	public TitledWindow(String title, Icon icon, Component content) {
		super(title);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(new JLabel(title, icon, JLabel.LEADING), BorderLayout.NORTH);
		// A component has one parent, so adding it here takes it out of the main window.
		getContentPane().add(content, BorderLayout.CENTER);
		// Hiding keeps the window and its content to show again.
		setDefaultCloseOperation(HIDE_ON_CLOSE);
		// Sized to the content's preferred size, so it must follow the adds.
		pack();
	}
}
