package ch.talterio.jfw.util;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;

import javax.swing.JComponent;
import javax.swing.JFrame;

/**
 * Blocks the user's input to a frame (its glass pane takes the mouse, with the wait cursor) while
 * a longer action runs (program 002).
 */
public final class FrameBlocker {

	private FrameBlocker() {
	}

	public static void setBlocked(JFrame frame, boolean blocked) {
		if (frame == null) {
			return;
		}
		JComponent glass = (JComponent) frame.getGlassPane();
		// A glass pane without mouse listeners lets clicks through. The empty listener stops them
		// and is added only once.
		if (blocked && glass.getMouseListeners().length == 0) {
			glass.addMouseListener(new MouseAdapter() {
			});
		}
		glass.setCursor(blocked ? Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR) : Cursor.getDefaultCursor());
		// While visible, the glass pane covers the whole frame.
		glass.setVisible(blocked);
	}
}
