/*
 * Drives the running program as a user would to check Formular löschen. A new return named Muster
 * gets two securities rows on VV, and the test opens VV from the Forms menu. It then clicks the
 * delete button and answers the one question with Ja. Afterwards it checks that the return's page
 * is HA again, that no second dialog appears, that the Forms menu no longer lists VV, that the
 * securities table is back to a single empty row, and that the name is kept.
 */
package ch.talterio.jastine.pub.startpanel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import ch.talterio.jastine.data.record.AppContext;
import ch.talterio.jastine.element.ContainerElement;
import ch.talterio.jastine.model.RecordTable;
import ch.talterio.jastine.test.Screen;
import ch.talterio.jfw.ResourceManager;

import java.nio.file.Files;

import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * Formular löschen on the form VV with two rows of securities: one "Ja" removes the form
 * from the return (the Forms menu no longer lists it) with its rows; the main form keeps its values.
 * Runs under Xvfb.
 */
public class DeleteFormTest {

	@Test
	public void deletedFormGoesWithItsRowsAfterOneAnswer() throws Exception {
		System.setProperty("user.home", Files.createTempDirectory("vstax-home").toString());
		Start.main(new String[] { "noupdatecheck" });
		Start start = Start.getInstance();
		// A one-slot array lets the event-thread lambda hand the static elements back to the test
		// thread.
		ContainerElement[] statics = new ContainerElement[1];
		SwingUtilities.invokeAndWait(() -> {
			AppContext record = start.createRecordCopy();
			statics[0] = record.getModel().getChild("StaticElements");
			statics[0].getElement("MDT_CName").setValue("Muster");
			start.setRecord(record);
			ProfileSettings.getInstance().showFirstPage();
		});
		FormNavigationTest.waitForPage("HA");
		RecordTable securities = (RecordTable) statics[0].getElement("WV0_TblWertschriften");
		String vv = ResourceManager.getInstance().getString("_formVV");
		SwingUtilities.invokeAndWait(() -> {
			// Rows 0 and 1 are filled right after this single append, so the table already holds
			// one row.
			securities.appendRowLogged();
			securities.getRowAt(0).getElement("WV0_ColCBezeichnung").setValue("Aktien X");
			securities.getRowAt(1).getElement("WV0_ColCBezeichnung").setValue("Obligation Y");
			JMenu forms = start.getFormMenu();
			for (int i = 0; i < forms.getItemCount(); i++) {
				if (vv.equals(forms.getItem(i).getText())) {
					forms.getItem(i).doClick();
				}
			}
		});
		FormNavigationTest.waitForPage("VV");

		Screen.click(start.getWindow(), "Formular l\u00f6schen");
		JDialog question = Screen.waitFor("VSTax 2019");
		assertNotNull(question);
		Screen.click(question, "Ja");
		FormNavigationTest.waitForPage("HA");
		// One second gives a second question time to open, and the next line requires that none
		// did.
		Thread.sleep(1000);
		assertNull("asked once", Screen.find(JDialog.class));
		boolean[] listed = new boolean[1];
		SwingUtilities.invokeAndWait(() -> {
			JMenu forms = start.getFormMenu();
			for (int i = 0; i < forms.getItemCount(); i++) {
				// The |= keeps the flag true once any item matches.
				listed[0] |= vv.equals(forms.getItem(i).getText());
			}
		});
		assertFalse("VV is no form of the return any more", listed[0]);
		// Deleting the form leaves one empty row, not zero rows.
		assertEquals(1, securities.getRowCount());
		assertEquals("", securities.getRowAt(0).getElement("WV0_ColCBezeichnung").getText());
		assertEquals("Muster", statics[0].getElement("MDT_CName").getText());
	}
}
