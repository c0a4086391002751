package ch.talterio.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.pub.gr.jur.Gui;
import ch.talterio.jastine.pub.gr.jur.Start;
import ch.talterio.jfw.action.ActionRegistry;


import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Navigation with the program's menu actions: the main form, the forms SB and VV, and
 * back and forward through the history (the title names the page shown).
 */
public class NavigationTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void formsAreShownAndHistoryGoesBackAndForward() throws Exception {
		Gui.start(tmp.newFolder("home"));
		SwingUtilities.invokeAndWait(() -> {
			// A new document set directly, without a file on disk.
			Start.getInstance().setCurrentDocument(Start.getInstance().createNewDocument());
		});
		assertEquals("HA", run(TaxReturnAction.class));
		assertEquals("SB", run(TaxCalculationAction.class));
		assertEquals("VV", run(RepresentationAction.class));
		// Back from VV gives SB, back again HA, then forward SB: the history keeps the order of
		// the pages shown.
		assertEquals("SB", run(HistoryBackAction.class));
		// The title ends with the page code and its page number.
		assertTrue(Start.getInstance().getMainFrame().getTitle(), Start.getInstance().getMainFrame().getTitle().endsWith("SB Seite 1"));
		assertEquals("HA", run(HistoryBackAction.class));
		assertEquals("SB", run(HistoryForwardAction.class));
	}

	/** Runs the action as its menu item does; the code of the form page shown then. */
	private static String run(Class action) throws Exception {
		// A null event, as the action is run with no event from a menu.
		SwingUtilities.invokeAndWait(() -> ((javax.swing.Action) ActionRegistry.get(action)).actionPerformed(null));
		// The empty task flushes the events the action posted before the page code is read.
		SwingUtilities.invokeAndWait(() -> { });
		return AppContext.getInstance().getCurrentPageCode();
	}
}
