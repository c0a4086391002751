/*
 * Checks that deleting a form page through the program's menu clears only that page's values.
 * Values are set on three forms, and then the note page and later the deadline page are deleted.
 * After each deletion, the firm data, HA3_NGewinnvortrag and, after the first deletion, the
 * deadline are compared with their expected values.
 */
package ch.talterio.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.element.ContainerElement;
import ch.talterio.jastine.pub.gr.jur.Gui;
import ch.talterio.jastine.pub.gr.jur.Start;
import ch.talterio.jfw.data.date.DateValue;

import java.io.File;

import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Bearbeiten > Formular löschen: deleting PN empties its note only, the firm data and HA's
 * values stay; deleting FR empties its deadline and keeps the rest.
 */
public class DeleteFormTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void deletedFormLosesOnlyItsOwnValues() throws Exception {
		Gui.start(tmp.newFolder("home"));
		Gui.openNewReturn(new File(tmp.getRoot(), "muster.softaxj21"));
		ContainerElement statics = AppContext.getInstance().getStaticElements();
		ContainerElement fr = AppContext.getInstance().getStaticElements();
		// Running the three settings inside invokeAndWait puts them on the event thread, and the
		// call returns only once all of them are set.
		SwingUtilities.invokeAndWait(() -> {
			statics.getElement("HA3_NGewinnvortrag").setValue(Double.valueOf(1000));
			statics.getElement("MDT_CPrivateNotize").setValue("Notiz");
			fr.setDate("FR1_DFrist", new DateValue(2022, 5, 30));
		});

		delete("PN");
		assertEquals("", statics.getElement("MDT_CPrivateNotize").getText());
		assertEquals("Muster AG", statics.getElement("MDT_CFirmaGenaueBezeichnung1").getText());
		assertEquals("123456", statics.getElement("MDT_CRegNr").getText());
		assertEquals("Bahnhofstrasse 1", statics.getElement("MDT_CStrassePostAdr").getText());
		assertEquals(1000.0, statics.getElement("HA3_NGewinnvortrag").getDoubleValue(), 0.0);
		assertEquals("30.06.2022", DateValue.toText(fr.getDateValue("FR1_DFrist")));

		delete("FR");
		assertEquals(null, fr.getDateValue("FR1_DFrist"));
		assertEquals("Muster AG", statics.getElement("MDT_CFirmaGenaueBezeichnung1").getText());
		assertEquals(1000.0, statics.getElement("HA3_NGewinnvortrag").getDoubleValue(), 0.0);
	}

	/** Shows the form (Formulare menu) and deletes it (Bearbeiten > Formular löschen, OK). */
	private static void delete(String form) throws Exception {
		// Clicks every menu item whose text equals the form code, which shows that form's page;
		// the next step checks that the page shown has that code.
		SwingUtilities.invokeAndWait(() -> {
			JMenu forms = Start.getInstance().getFormsMenu();
			for (int i = 0; i < forms.getItemCount(); i++) {
				if (form.equals(forms.getItem(i).getText())) {
					forms.getItem(i).doClick();
				}
			}
		});
		SwingUtilities.invokeAndWait(() -> assertEquals(form, AppContext.getInstance().getCurrentPageCode()));
		Gui.choose(DeleteFormAction.class);
		JDialog question = Gui.waitFor("SofTax GR 2021 JP");
		assertNotNull(question);
		Gui.click(question, "OK");
		// Waits up to 50 times 100 ms, about five seconds, for the question to close.
		for (int i = 0; i < 50 && question.isShowing(); i++) {
			Thread.sleep(100);
		}
		// An empty task on the event thread returns only after the events queued before it, such
		// as the deletion, have run.
		SwingUtilities.invokeAndWait(() -> { });
	}
}
