package ch.talterio.jfw.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;

import javax.swing.JPanel;

/**
 * A panel that can show that work is running: while busy it shows the wait cursor and a veil
 * over its content.
 */
public class BusyPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	/**
	 * Half-transparent white (alpha 128 of 255) dims the content without hiding it.
	 */
	private static final Color VEIL = new Color(255, 255, 255, 128);

	private boolean busy;

	public BusyPanel() {
		super(new BorderLayout());
	}

	public void startBusy() {
		setBusy(true);
	}

	public void stopBusy() {
		setBusy(false);
	}

	public void showBusy() {
		setBusy(true);
	}

	public void hideBusy() {
		setBusy(false);
	}

	private void setBusy(boolean busy) {
		this.busy = busy;
		// A null cursor makes the panel inherit its parent's cursor again.
		setCursor(busy ? Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR) : null);
		repaint();
	}

	@Override
	protected void paintChildren(Graphics g) {
		super.paintChildren(g);
		// The veil is painted after the children so it lies over them; it only paints and does not
		// block mouse input.
		if (busy) {
			g.setColor(VEIL);
			g.fillRect(0, 0, getWidth(), getHeight());
		}
	}
}
