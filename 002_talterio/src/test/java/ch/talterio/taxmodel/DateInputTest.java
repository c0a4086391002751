package ch.talterio.taxmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.element.ContainerElement;
import ch.talterio.jastine.form.item.FormTextField;
import ch.talterio.jastine.navigation.Target;
import ch.talterio.jastine.pub.gr.jur.Gui;
import ch.talterio.jfw.data.date.DateValue;

import java.awt.Window;
import java.io.File;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A page's date field (FR's deadline) refuses dates that do not exist, with the message in a
 * balloon below the field, and keeps its value; the balloon goes once a valid date is taken.
 */
public class DateInputTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void impossibleDateIsRefusedUntilCorrected() throws Exception {
		Gui.start(tmp.newFolder("home"));
		Gui.openNewReturn(new File(tmp.getRoot(), "muster.softaxj21"));
		SwingUtilities.invokeAndWait(() -> AppContext.getInstance().getNavigator().navigate(null, new Target(1, "FR", 1)));
		// An empty task waits until the events queued by the navigation have run, so the page's
		// fields exist.
		SwingUtilities.invokeAndWait(() -> { });
		FormTextField deadline = (FormTextField) Gui.field("FR1_DFrist").getOwner();
		ContainerElement fr = AppContext.getInstance().getStaticElements();

		// Both are well-formed text but no dates: day 32 and month 13, and 31 February.
		for (String wrong : new String[] { "32.13.1980", "31.02.2022" }) {
			assertFalse(wrong, take(deadline, wrong));
			assertTrue("message shown for " + wrong, balloonShows());
			// A refused date leaves the model's value null.
			assertNull(fr.getDateValue("FR1_DFrist"));
		}
		assertTrue(take(deadline, "30.06.2022"));
		assertFalse("balloon gone", balloonShows());
		assertEquals("30.06.2022", DateValue.toText(fr.getDateValue("FR1_DFrist")));
	}

	/** Types the text into the field and leaves it (its input verifier commits it): true if taken. */
	private static boolean take(FormTextField field, String text) throws Exception {
		// An array lets the lambda hand the result out of the event thread.
		boolean[] taken = new boolean[1];
		SwingUtilities.invokeAndWait(() -> {
			field.requestFocusInWindow();
			field.setText(text);
			taken[0] = field.getInputVerifier().verify(field);
		});
		// Lets the events queued by verify run, so the balloon is shown or hidden before the
		// caller looks.
		SwingUtilities.invokeAndWait(() -> { });
		return taken[0];
	}

	/** Whether a balloon with the date message shows. */
	private static boolean balloonShows() {
		// All windows are searched, as the balloon need not sit in the main window.
		for (Window w : Window.getWindows()) {
			for (JLabel label : Gui.collect(w, JLabel.class)) {
				// Matched by the message text; other wording for the message makes this false.
				if (label.getText() != null && label.getText().contains("Ung\u00fcltiges Datum")) {
					return true;
				}
			}
		}
		return false;
	}
}
