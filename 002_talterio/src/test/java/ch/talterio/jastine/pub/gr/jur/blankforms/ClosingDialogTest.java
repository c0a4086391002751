/*
 * Drives ClosingDialog against the open return's stored completion date, entirely on the event
 * thread. A new document is made current first, since the dialog reads and writes that document's
 * static elements; then two dialogs run in order, the second relying on the date the first stored.
 * completionDate reads that date back, and find fetches the dialog's only checkbox and text field.
 */
package ch.talterio.jastine.pub.gr.jur.blankforms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.pub.gr.jur.Gui;
import ch.talterio.jastine.pub.gr.jur.Start;
import ch.talterio.jfw.data.date.DateValue;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JCheckBox;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Finishing the declaration: ticking "abgeschlossen" fills in today's date, OK stores it
 * as the completion date of the open return; unticking clears it.
 */
public class ClosingDialogTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void tickingStoresTodayAsCompletionDateAndUntickingClearsIt() throws Exception {
		Gui.start(tmp.newFolder("home"));
		SwingUtilities.invokeAndWait(() -> {
			Start.getInstance().setCurrentDocument(Start.getInstance().createNewDocument());
		});
		assertNull(completionDate());

		// A one-element array lets the event-thread lambda hand the field's text back to the test
		// thread.
		String[] shown = new String[1];
		SwingUtilities.invokeAndWait(() -> {
			ClosingDialog dialog = new ClosingDialog();
			find(dialog, JCheckBox.class).doClick();
			shown[0] = find(dialog, JTextField.class).getText();
			dialog.onOk();
			dialog.dispose();
		});
		String today = DateValue.toText(new DateValue());
		assertEquals(today, shown[0]);
		assertEquals(today, DateValue.toText(completionDate()));

		// The box must open ticked, proving a new dialog reads the stored date back, before
		// unticking clears it.
		SwingUtilities.invokeAndWait(() -> {
			ClosingDialog dialog = new ClosingDialog();
			JCheckBox box = find(dialog, JCheckBox.class);
			assertTrue(box.isSelected());
			box.doClick();
			dialog.onOk();
			dialog.dispose();
		});
		assertNull(completionDate());
	}

	private static java.util.Calendar completionDate() {
		return AppContext.getInstance().getStaticElements().getDateValue("MDT_DSterkAbgeschlossen");
	}

	/**
	 * Depth-first search in component order; returns the first match, or null when none exists.
	 */
	private static <T> T find(Container c, Class<T> type) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)) {
				return type.cast(child);
			}
			if (child instanceof Container) {
				T found = find((Container) child, type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
