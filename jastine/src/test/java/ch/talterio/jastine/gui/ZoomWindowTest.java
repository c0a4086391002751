/*
 * Closes a help window after giving it a position, size and zoom, then opens a new window with the
 * same setting keys and checks that it starts with the same values.
 */
package ch.talterio.jastine.gui;

import static org.junit.Assert.assertEquals;

import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;

import org.junit.Assume;
import org.junit.Test;

/** A document window (help, preview) opens again with the zoom and size it was closed with. */
public class ZoomWindowTest {

	@Test
	public void reopenedWindowKeepsZoomAndBounds() {
		// Creating a window throws in a headless environment, so the test is skipped there.
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		ZoomWindow first = new ZoomWindow("_Hilfe", "test.zoomwindow.bounds", "test.zoomwindow.zoom", "test.zoomwindow.state");
		first.setExtendedState(Frame.NORMAL);
		first.setBounds(new Rectangle(120, 80, 400, 300));
		first.setZoom(1.5);
		first.close();
		first.dispose();

		ZoomWindow second = new ZoomWindow("_Hilfe", "test.zoomwindow.bounds", "test.zoomwindow.zoom", "test.zoomwindow.state");
		try {
			assertEquals(1.5, second.getZoom(), 0.0001);
			assertEquals(new Rectangle(120, 80, 400, 300), second.getBounds());
			assertEquals(Frame.NORMAL, second.getExtendedState());
		} finally {
			second.dispose();
		}
	}
}
