package ch.talterio.jfw.gui;

import java.awt.Color;
import java.awt.Cursor;

/**
 * A button shown as a link (text key, no border, hand cursor); it fires its action listeners when
 * clicked like any button.
 */
public class LinkButton extends TextButton {

	private static final long serialVersionUID = 1L;

	public LinkButton(String key) {
		super(key);
		setBorderPainted(false);
		// No border or background is painted, so only the text shows, as with a link.
		setContentAreaFilled(false);
		setForeground(Color.BLUE);
		setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
	}
}
