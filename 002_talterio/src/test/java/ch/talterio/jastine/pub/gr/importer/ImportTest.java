package ch.talterio.jastine.pub.gr.importer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ch.talterio.actions.ImportAction;
import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.model.RecordTable;
import ch.talterio.jastine.persistence.document.DocumentManager;
import ch.talterio.jastine.pub.gr.jur.Gui;
import ch.talterio.jastine.pub.gr.jur.Start;
import ch.talterio.jastine.pub.gr.jur.perueb.ImportMultiStepDialog;
import ch.talterio.jastine.pub.gr.jur.persistence.FileExport;

import java.io.File;
import java.io.InputStream;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Import of several clients from Extras > Import...: the previous-period files the user
 * chooses are taken over as returns of the year, saved as the program's tax files that open again
 * with the client's data and last year's losses once (the oldest no longer); more files than the
 * standard edition allows (5) are refused.
 */
public class ImportTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void twoClientsAreTakenOverAndSixAreRefused() throws Exception {
		Gui.start(tmp.newFolder("home"));
		File dir = tmp.newFolder("vorjahr");
		File[] six = new File[6];
		for (int i = 0; i < six.length; i++) {
			// Six files, register numbers 100000 to 100005.
			six[i] = Gui.writePreviousYearReturn(dir, "m" + i + ".softaxj20", String.valueOf(100000 + i));
		}

		Gui.choose(ImportAction.class);
		Gui.chooseFiles(six);
		// Six files exceed the limit of 5: a message comes and no import dialog opens.
		JDialog refused = Gui.waitFor("Mandanten \u00fcbernehmen");
		assertNotNull("licence limit message", refused);
		assertNull(Gui.find(ImportMultiStepDialog.class));
		// The message is closed so the second import starts clean.
		Gui.closeDialogs();

		Gui.choose(ImportAction.class);
		// Two files are within the limit.
		Gui.chooseFiles(six[0], six[1]);
		ImportMultiStepDialog dialog = Gui.waitFor(ImportMultiStepDialog.class);
		assertNotNull(dialog);
		assertEquals(2, dialog.getSelectedMandants().size());
		Gui.click(dialog, "\u00dcbernehmen");
		JDialog done = Gui.waitFor("Erfolgreich");
		assertNotNull("import finished", done);
		Gui.click(done, "OK");
		File saveDir = new FileExport().saveDirectory();
		// The input m0.softaxj20 is saved as m0.softaxj21; the second file is checked only once
		// the first exists.
		assertTrue(Gui.waitForFile(new File(saveDir, "m0.softaxj21")));
		assertTrue(new File(saveDir, "m1.softaxj21").isFile());
		// m2 was not chosen, so no return is written for it.
		assertTrue(!new File(saveDir, "m2.softaxj21").exists());

		boolean[] opened = new boolean[1];
		// The return is opened through exportDocument, whose result must be true.
		SwingUtilities.invokeAndWait(() -> opened[0] = Start.getInstance()
				.exportDocument(new File(saveDir, "m1.softaxj21").getPath()));
		assertTrue("imported return opens", opened[0]);
		// Waits at most 10 s for the opened return's model.
		for (int i = 0; i < 100 && AppContext.getInstance().getStaticElements() == null; i++) {
			Thread.sleep(100);
		}
		// m1 was written with register number 100001.
		assertEquals("100001", AppContext.getInstance().getStaticElements().getElement("MDT_CRegNr").getText());
		// last year's oldest loss is no longer carried; the other one is there once
		RecordTable losses = (RecordTable) AppContext.getInstance().getStaticElements().getElement("HA4_TblVerluste");
		// Of last year's rows 10000/11000 and 20000/22000 the oldest is dropped; the other is
		// there once.
		assertEquals(1, losses.getRowCount());
		assertEquals(20000.0, losses.getRowAt(0).getElement("HA4_ColNKanton").getNumber(), 0.0);
		assertEquals(22000.0, losses.getRowAt(0).getElement("HA4_ColNBund").getNumber(), 0.0);
		try (InputStream in = DocumentManager.read(new File(saveDir, "m0.softaxj21"))) {
			String saved = new String(in.readAllBytes(), "UTF-8");
			// No closing FormInstanz tag in the saved file.
			assertFalse("form infos flat as in a saved return", saved.contains("</FormInstanz>"));
		}
	}
}
