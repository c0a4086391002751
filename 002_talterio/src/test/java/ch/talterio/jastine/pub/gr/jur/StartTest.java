package ch.talterio.jastine.pub.gr.jur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.nio.file.Files;

import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The program's own start path (Start.main, no licence file: standard edition) up to its main
 * window: menus, toolbar and the start panel in place of the (not yet opened) document. Runs under
 * Xvfb.
 */
public class StartTest {

	@Test
	public void startOpensMainWindowWithMenusToolbarAndStartPanel() throws Exception {
		System.setProperty("user.home", Files.createTempDirectory("softaxj").toString());

		Start.main(new String[] { "noupdatecheck" });

		final ApplicationWindow window = Start.getInstance().getMainFrame();
		long end = System.currentTimeMillis() + 60000;
		while (find(window, StartView.class) == null && System.currentTimeMillis() < end) {
			Thread.sleep(200);
		}
		final StartView[] startView = new StartView[1];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				startView[0] = (StartView) find(window, StartView.class);
			}
		});

		assertTrue(window.isShowing());
		assertNotNull("start panel shown", startView[0]);
		assertTrue(startView[0].isShowing());
		JMenuBar menus = window.getJMenuBar();
		// Datei, Bearbeiten, Ansicht, Formulare, Steuerberechnung, Beilagen, Extras, Hilfe
		assertEquals(8, menus.getMenuCount());
		assertTrue(Start.getInstance().getMainToolBarPanel().isShowing());
		assertTrue(Start.getInstance().getMainToolBarPanel().getComponentCount() > 0);
	}

	private static Component find(Container c, Class type) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child) && child.isShowing()) {
				return child;
			}
			if (child instanceof Container) {
				Component found = find((Container) child, type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
