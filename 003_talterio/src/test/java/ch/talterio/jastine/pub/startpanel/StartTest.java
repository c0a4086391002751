package ch.talterio.jastine.pub.startpanel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;

import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * Program start: Start.main opens the main window with its menus (File ... Help), its
 * toolbar and the start panel, with no tax return open yet. Runs under Xvfb.
 */
public class StartTest {

	@Test
	public void startOpensMainWindowWithMenusToolbarStartPanelAndHelp() throws Exception {
		System.setProperty("user.home", Files.createTempDirectory("vstax-home").toString());

		Start.main(new String[] { "noupdatecheck" });

		final ApplicationWindow window = Start.getInstance().getWindow();
		// Waits up to 10 s for the window. The assertion below fails if it never shows.
		for (int i = 0; i < 100 && !window.isShowing(); i++) {
			Thread.sleep(100);
		}
		final boolean[] startPanelShown = new boolean[1];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// isShowing is read on the event thread.
				startPanelShown[0] = window.getValidationPanel().isShowing();
			}
		});

		assertTrue(window.isShowing());
		JMenuBar menus = window.getJMenuBar();
		// Nine menus, File through Help.
		assertEquals(9, menus.getMenuCount());
		assertEquals(Start.getInstance().getMenuBar(), menus);
		assertTrue(Start.getInstance().getToolBar().isShowing());
		assertTrue(startPanelShown[0]);
		assertNull(Start.getInstance().getRecord());
		assertNotNull(Start.getInstance().getStatusPanel());

		// Hilfe: the guide (Wegleitung, F1) and the manual (Anleitung) open in their windows
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				ch.talterio.jfw.action.ActionRegistry.getAction(ch.talterio.actions.LegalGuidanceAction.class).actionPerformed(null);
				ch.talterio.jfw.action.ActionRegistry.getAction(ch.talterio.actions.HelpAction.class).actionPerformed(null);
			}
		});
		assertTrue(showing(ch.talterio.jastine.view.help.pdf.GuideWindow.class));
		assertTrue(showing(ch.talterio.jastine.view.help.pdf.ManualWindow.class));

		// Hilfe > Kontakt and Fernwartung open their web addresses (no browser here: the call is made, no address refused)
		java.util.List<Throwable> logged = ch.talterio.jastine.test.Screen.loggedExceptions();
		for (Class<?> link : new Class<?>[] { ch.talterio.actions.ContactAction.class, ch.talterio.actions.TeamViewerAction.class }) {
			// invokeLater, because an action may open a modal dialog. After 1.5 s any such dialog
			// is closed.
			SwingUtilities.invokeLater(() -> ((javax.swing.Action) ch.talterio.jfw.action.ActionRegistry.getAction(link)).actionPerformed(null));
			Thread.sleep(1500);
			ch.talterio.jastine.test.Screen.closeDialogs();
		}
		assertTrue(logged.toString(), logged.stream().noneMatch(e -> e instanceof java.net.MalformedURLException));
	}

	private static boolean showing(Class type) throws InterruptedException {
		// 100 rounds of 50 ms. A window found is disposed so it does not stay open for later
		// steps.
		for (int i = 0; i < 100; i++) {
			for (java.awt.Window w : java.awt.Window.getWindows()) {
				if (type.isInstance(w) && w.isShowing()) {
					w.dispose();
					return true;
				}
			}
			Thread.sleep(50);
		}
		return false;
	}
}
