/*
 * Checks exiting with unsaved changes: after the return's pages are only viewed, the model must be
 * unchanged, and then a calculator entry changes it. The exit question is answered first with
 * Abbrechen, which must keep the window open, and then with Ja, which must save the value and end
 * with status 0. A security manager catches System.exit for the duration of the test.
 */
package ch.talterio.jastine.pub.gr.jur;

import static ch.talterio.jastine.test.Screen.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ch.talterio.actions.CalculatorAction;
import ch.talterio.actions.ExitAction;
import ch.talterio.actions.PageAction;
import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.persistence.document.DocumentManager;
import ch.talterio.jfw.action.ActionRegistry;

import java.io.File;
import java.io.InputStream;
import java.security.Permission;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Datei > Beenden with unsaved changes: the program asks to save them; Abbrechen keeps it open,
 * Ja saves the return and then ends the program.
 */
@SuppressWarnings("removal")
public class ExitTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void exitAsksThenSavesAndEnds() throws Exception {
		Gui.start(tmp.newFolder("home"));
		File file = new File(tmp.getRoot(), "muster.softaxj21");
		Gui.openNewReturn(file);
		for (int page : new int[] { 2, 1 }) {
			SwingUtilities.invokeAndWait(() -> ActionRegistry.createAction(PageAction.class, page).actionPerformed(null));
		}
		// Viewing pages 2 and 1 must leave hasChanged false, so the change the exit question
		// reports comes from the calculator entry alone.
		assertFalse("pages only looked at", AppContext.getInstance().getDataModel().hasChanged());
		assertTrue(Gui.calculate(CalculatorAction.class, field("HA3_NGewinnvortrag").getOwner(), "6", "0", "="));
		int[] exit = { -1 };
		// checkPermission allows everything, while checkExit records the status and throws, so the
		// exit call returns to its caller instead of ending the test JVM. exit[0] stays -1 until
		// an exit is attempted.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkExit(int status) {
				exit[0] = status;
				throw new SecurityException("exit " + status);
			}
		});

		try {
			exitThroughQuestion(file, exit);
		} finally {
			// Removing the manager in finally restores normal exits even when an assertion fails.
			System.setSecurityManager(null);
		}
	}

	private static void exitThroughQuestion(File file, int[] exit) throws Exception {
		Gui.choose(ExitAction.class);
		JDialog question = Gui.waitFor("SofTax GR 2021 JP");
		Gui.click(question, "Abbrechen");
		Thread.sleep(1000);
		assertEquals(-1, exit[0]);
		assertTrue(Start.getInstance().getMainFrame().isShowing());

		Gui.choose(ExitAction.class);
		Thread.sleep(500);
		Gui.click(Gui.waitFor("SofTax GR 2021 JP"), "Ja");
		for (int i = 0; i < 100 && exit[0] == -1; i++) {
			Thread.sleep(100);
		}
		assertEquals(0, exit[0]);
		try (InputStream in = DocumentManager.read(file)) {
			String saved = new String(in.readAllBytes(), "UTF-8");
			assertTrue(saved, saved.contains("<DataElement ID=\"HA3_NGewinnvortrag\" Value=\"60"));
		}
	}
}
