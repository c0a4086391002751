/*
 * Starts the whole program with its home folder in a fresh temporary folder and installs a
 * filled-in return on the event thread with the civil status code 2. It then opens the personal
 * data dialog through its menu action and finds the civil-status combo box by its first item. It
 * reads whether the spouse's AHV field is enabled before and after the first item is chosen. Two
 * Weiter clicks close the dialog, and the test then reads the stored code from the same
 * StaticElements container. One-element arrays carry values out of the event-thread lambdas, which
 * can only capture effectively final locals.
 */
package ch.talterio.jastine.pub.vs.nat.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import ch.talterio.actions.PersonalDataAction;
import ch.talterio.jastine.data.record.AppContext;
import ch.talterio.jastine.element.ContainerElement;
import ch.talterio.jastine.pub.startpanel.Start;
import ch.talterio.jastine.test.Screen;
import ch.talterio.jfw.data.date.DateValue;
import ch.talterio.jfw.gui.ComboBox;

import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * Zivilstand in the personal data: the combo box reads and writes the code of the code
 * table (1 ledig, 2 verheiratet). A return holding 2, as FileTax writes it, shows "verheiratet" with
 * the spouse's fields open; choosing "ledig" and going on stores 1. Runs under Xvfb.
 */
public class CivilStatusTest {

	@Test
	public void civilStatusIsShownAndStoredByItsCode() throws Exception {
		File home = Files.createTempDirectory("vstax-home").toFile();
		// Set before Start.main, so any home-relative path the program takes while starting
		// resolves into the empty temporary folder.
		System.setProperty("user.home", home.getPath());
		Start.main(new String[] { "noupdatecheck" });
		// Kept after the setup task so the stored code can be read back at the end, after the
		// dialog has closed.
		ContainerElement[] statics = new ContainerElement[1];
		// invokeAndWait blocks until the record is set, so the dialog action queued below sees the
		// filled-in return.
		SwingUtilities.invokeAndWait(() -> {
			AppContext record = Start.getInstance().createRecordCopy();
			record.setFile(new File(home, "muster.vstax19"));
			statics[0] = record.getModel().getChild("StaticElements");
			String[][] values = { { "MDT_CSteuerpflNr", "111.222.333.44" }, { "MDT_CDossierNr", "12.345" },
					{ "MDT_CName", "Muster" }, { "MDT_CVorname", "Anna" }, { "MDT_CPlz", "1950" }, { "MDT_COrt", "Sion" },
					{ "MDT_CAhvNrNeu", "756.1234.5678.97" }, { "MDT_CNameEhep", "Muster" }, { "MDT_CVornameEhep", "Beat" } };
			for (String[] v : values) {
				statics[0].getElement(v[0]).setValue(v[1]);
			}
			statics[0].setDate("MDT_DGeburtsdatum", new DateValue(1980, 0, 5));
			statics[0].getElement("MDT_NGemeindeNr").setValue(Double.valueOf(6266));
			// Numeric elements take a Double, and the final check reads the value back with
			// getDoubleValue.
			statics[0].getElement("MDT_NZivilstand").setValue(Double.valueOf(2));
			Start.getInstance().setRecord(record);
		});

		// Queued with invokeLater, so the test thread does not wait for actionPerformed to return.
		// Screen.waitFor then looks for the dialog.
		SwingUtilities.invokeLater(() -> new PersonalDataAction()
				.actionPerformed(new ActionEvent(Start.getInstance().getWindow(), 0, "personalien")));
		PersonalDataDialog dialog = Screen.waitFor(PersonalDataDialog.class);
		assertNotNull(dialog);
		ComboBox[] civilStatus = new ComboBox[1];
		boolean[] spouseOpen = new boolean[1];
		SwingUtilities.invokeAndWait(() -> {
			for (ComboBox box : Screen.collect(dialog, ComboBox.class)) {
				// The civil-status box is told apart by having more than one item with "ledig"
				// first. If several boxes match, the last one wins; if none match, civilStatus[0]
				// stays null and the assertion below fails.
				if (box.getItemCount() > 1 && "ledig".equals(String.valueOf(box.getItemAt(0)))) {
					civilStatus[0] = box;
				}
			}
			spouseOpen[0] = dialog.getSpouseAhvField().isEnabled();
		});
		assertEquals("verheiratet", String.valueOf(civilStatus[0].getSelectedItem()));
		assertTrue("spouse fields open", spouseOpen[0]);

		SwingUtilities.invokeAndWait(() -> {
			// Index 0 is the "ledig" entry checked above. The field's state is read in the same
			// event-thread task, right after the change.
			civilStatus[0].setSelectedIndex(0);
			spouseOpen[0] = dialog.getSpouseAhvField().isEnabled();
		});
		assertFalse(spouseOpen[0]);
		// Weiter shows the occupations, Weiter again takes the data over
		Screen.click(dialog, "Weiter");
		// A fixed pause between the two Weiter clicks.
		Thread.sleep(500);
		Screen.click(dialog, "Weiter");
		// Polls at most 100 times, 100 ms apart (about ten seconds), and stops as soon as the
		// dialog is no longer showing.
		for (int i = 0; i < 100 && dialog.isShowing(); i++) {
			Thread.sleep(100);
		}
		assertFalse("dialog closed", dialog.isShowing());
		// A delta of 0.0 requires exactly 1, the code stored for "ledig".
		assertEquals(1, statics[0].getElement("MDT_NZivilstand").getDoubleValue(), 0.0);
	}
}
