package ch.talterio.jfw.ui;

import ch.talterio.jfw.Messages;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

/** Window of the framework: its title is a resource key, closing it runs {@link #close()}. */
public class AppFrame extends ch.talterio.jfw.gui.OwnerFrame {
	private static final long serialVersionUID = 1L;

	public AppFrame() {
		this(null);
	}

	public AppFrame(String titleKey) {
		super();
		setTitle(titleKey);
		// The listener below does the closing, so Swing itself must do nothing on close.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				// Every close request goes through close(), so a subclass that overrides it
				// decides what closing does.
				close();
			}
		});
	}

	@Override
	public void setTitle(String titleKey) {
		// A null or empty key gives an empty title without a lookup.
		super.setTitle(titleKey == null || titleKey.isEmpty() ? "" : Messages.getInstance().getString(titleKey));
	}

	/** Hides and releases the window. */
	public void close() {
		setVisible(false);
		dispose();
	}
}
