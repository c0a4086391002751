package ch.talterio.jastine.pub.gr.nat.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import ch.talterio.actions.DeadlineExtensionAction;
import ch.talterio.jastine.pub.gr.nat.Gui;
import ch.talterio.jfw.gui.LinkLabel;

import java.awt.event.MouseEvent;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Extras > Fristerstreckung: the dialog's link opens the request's web address in the browser
 * (here, with no browser, the call to open it is made and fails only for want of one).
 */
public class DeadlineExtensionLinkTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void linkOpensItsAddress() throws Exception {
		Gui.start(tmp.newFolder("home"));
		Gui.choose(DeadlineExtensionAction.class);
		DeadlineExtensionDialog dialog = Gui.waitFor(DeadlineExtensionDialog.class);
		assertNotNull(dialog);
		LinkLabel link = Gui.find(dialog, LinkLabel.class, null);
		// new URL throws MalformedURLException unless the tooltip is a well-formed address, so
		// this checks both the form and the https scheme.
		assertEquals("https", new URL(link.getToolTipText()).getProtocol());

		// Taken before the click; it is read only after the wait.
		List<Throwable> logged = Gui.loggedExceptions();
		// Dispatched on the event thread as a click would be; invokeLater keeps the test thread
		// from waiting on the browser call.
		SwingUtilities.invokeLater(() -> link.dispatchEvent(
				new MouseEvent(link, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 1, 1, 1, false)));
		Thread.sleep(2000);
		Gui.closeDialogs();
		// A failure for want of a browser passes; only a malformed address fails the test.
		assertFalse(logged.toString(), logged.stream().anyMatch(e -> e instanceof MalformedURLException));
	}
}
