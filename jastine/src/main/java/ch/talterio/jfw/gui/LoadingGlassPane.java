package ch.talterio.jfw.gui;

import ch.talterio.jfw.swing.PreviewCallback;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseAdapter;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * Glass pane shown while a preview renders: it veils the window and shows the wait cursor.
 */
public class LoadingGlassPane extends JComponent implements PreviewCallback {
	private static final long serialVersionUID = 1L;

	private final float opacity;

	/**
	 * @param blockInput true: mouse input to the window is held back while the pane shows
	 * @param opacityPercent how opaque the white veil is (0..100)
	 */
	public LoadingGlassPane(boolean blockInput, int opacityPercent) {
		// Clamped, then scaled: 150 gives 1.0, -5 gives 0.0, and 40 gives 0.4.
		this.opacity = Math.max(0, Math.min(100, opacityPercent)) / 100f;
		if (blockInput) {
			// With mouse listeners present, the glass pane itself receives the mouse events
			// instead of the window below; keys still get through.
			MouseAdapter swallow = new MouseAdapter() {
			};
			addMouseListener(swallow);
			addMouseMotionListener(swallow);
		}
		setOpaque(false);
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	}

	@Override
	protected void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, opacity));
		g2.setColor(Color.WHITE);
		g2.fillRect(0, 0, getWidth(), getHeight());
		g2.dispose();
	}

	public void renderingStarted() {
		// Rendering may report from another thread, so visibility is changed on the event thread.
		SwingUtilities.invokeLater(() -> setVisible(true));
	}

	public void renderingFinished() {
		SwingUtilities.invokeLater(() -> setVisible(false));
	}
}
