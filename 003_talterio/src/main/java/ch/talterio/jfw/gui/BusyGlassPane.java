package ch.talterio.jfw.gui;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;

/**
 * Glass pane that veils a window while it works ({@link #start()} / {@link #stop()}), blocking input, with a
 * message in the middle (only part 003 uses this name; the veil is {@link LoadingGlassPane}'s).
 */
public class BusyGlassPane extends LoadingGlassPane {

	private static final long serialVersionUID = 1L;

	/**
	 * Volatile because it may be set from any thread and is read while painting.
	 */
	private volatile String message;

	public BusyGlassPane() {
		// Both arguments go to LoadingGlassPane as they stand.
		super(true, 60);
	}

	public void setMessage(String message) {
		this.message = message;
		repaint();
	}

	public void start() {
		renderingStarted();
	}

	public void stop() {
		renderingFinished();
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		// Read once into a local, so the null check and the drawing see the same value.
		String m = message;
		if (m != null && !m.isEmpty()) {
			FontMetrics fm = g.getFontMetrics();
			g.setColor(Color.DARK_GRAY);
			// Centred horizontally. y is the text's baseline, so the message sits just above the
			// middle.
			g.drawString(m, (getWidth() - fm.stringWidth(m)) / 2, getHeight() / 2);
		}
	}
}
