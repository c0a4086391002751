package ch.talterio.jastine.pub.gr.nat.masterdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import ch.talterio.actions.SaveAction;
import ch.talterio.jastine.pub.gr.nat.Gui;
import ch.talterio.jastine.pub.gr.nat.Start;
import ch.talterio.jastine.pub.gr.nat.dialogs.TaxDeclarationTypeDialog;
import ch.talterio.jastine.pub.gr.nat.resource.StaticElementAccessor;

import java.io.File;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Personal data of a saved return opened again: the mail to the municipality names it,
 * Bearbeiten > Personalien closes with one OK (the loaded register number is valid); after Bearbeiten > Wechsel Art to an undivided inheritance
 * (KA) the deceased's fields show the taxpayer's name.
 */
public class PersonalDataTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void reopenedReturnsPersonalDataAndTheDeceasedAfterTheChangeToKA() throws Exception {
		// Each run gets a new, empty home folder from the rule, so settings from other runs are
		// not read.
		Gui.start(tmp.newFolder("home"));
		File file = new File(tmp.getRoot(), "muster.softaxn21");
		Gui.saveNewReturn(file, "Muster", "901-000.00.004.567");
		SwingUtilities.invokeAndWait(() -> {
			// This runs on the event thread, and the test waits for it, so the save below sees all
			// three values.
			StaticElementAccessor data = new StaticElementAccessor(Start.getInstance().getCurrentForm().getDocument());
			// as the personal data store them: civil status, municipality (Chur), bank data unchanged
			data.put("MDT_NZivilstandEx", Double.valueOf(1));
			data.put("MDT_NGemeindeKey", Double.valueOf(3901));
			data.put("MDT_BKontoaenderungN", Double.valueOf(1));
		});
		Gui.choose(SaveAction.class);
		// A fixed pause lets the save finish before the return is closed. The pause after opening
		// serves the same purpose for the load.
		Thread.sleep(1000);
		Gui.menu("Datei", "Schliessen");
		Gui.menu("Datei", "\u00d6ffnen");
		Gui.chooseFiles(file);
		Thread.sleep(2000);

		Gui.menu("Bearbeiten", "Personalien");
		MasterDataDialog first = Gui.waitFor(MasterDataDialog.class);
		assertNotNull(first);
		// the mail to the municipality names the taxpayer and the municipality in its subject
		List<String> mails = Gui.loggedMessages("jastine.pub.gr.nat.dialoge.DlgSupportEMail");
		// invokeLater does not hold the test thread while the click opens the mail dialog, which
		// the test then waits for.
		SwingUtilities.invokeLater(() -> Gui.collect(first, AbstractButton.class).stream()
				.filter(b -> b.getAction() instanceof ch.talterio.actions.GemeindeInfoAction).findFirst().get().doClick());
		JDialog mail = Gui.waitFor(ch.talterio.jastine.pub.gr.nat.dialogs.SupportEMailDialog.class);
		Gui.click(mail, "E-Mail an die Steuergemeinde");
		// Waits at most 50 × 100 ms = 5 s for the logged mail.
		for (int i = 0; i < 50 && mails.isEmpty(); i++) {
			Thread.sleep(100);
		}
		// The subject is percent-encoded: %C3%A4 is the UTF-8 of ä, %3A a colon, %20 a space and
		// %2C a comma.
		assertTrue(mails.toString(), mails.toString().contains("subject=Steuererkl%C3%A4rung%3A%20Muster%20Hans%2C%20Chur"));
		// no mail program here: its message, the mail dialog and the personal data closed
		Thread.sleep(500);
		Gui.closeDialogs();

		Gui.menu("Bearbeiten", "Personalien");
		MasterDataDialog personal = Gui.waitFor(MasterDataDialog.class);
		Gui.click(personal, "OK");
		// Waits up to 100 × 100 ms = 10 s. Each time the empty-AHV question appears, it is
		// answered with Nein.
		for (int i = 0; i < 100 && personal.isShowing(); i++) {
			Thread.sleep(100);
			// no AHV number (none to enter now)
			if (Gui.find(EmptyAhvConfirmDialog.class) != null) {
				Gui.click(Gui.find(EmptyAhvConfirmDialog.class), "Nein");
				Thread.sleep(300);
			}
		}
		assertFalse("closed with one OK", personal.isShowing());
		// its busy mode has ended: the forms tree takes clicks again
		SwingUtilities.invokeAndWait(() -> { });
		assertFalse(ch.talterio.jfw.JfwApplication.thisApp.isBusy());
		// and the main window's wait cursor of the start and of the opening is gone
		assertEquals(java.awt.Cursor.DEFAULT_CURSOR, Start.getInstance().getMainFrame().getCursor().getType());

		Gui.menu("Bearbeiten", "Wechsel Art");
		TaxDeclarationTypeDialog type = Gui.waitFor(TaxDeclarationTypeDialog.class);
		Gui.click(type, "Unverteilte Erbschaften in Graub\u00fcnden");
		Gui.click(type, "Weiter");
		JDialog change = Gui.waitFor("Steuererkl\u00e4rungsart wechseln");
		Gui.click(change, "OK");
		MasterDataDialog estate = null;
		// Polls up to 10 s, because the dialog opens only after the type change is done.
		for (int i = 0; i < 100 && estate == null; i++) {
			Thread.sleep(100);
			estate = Gui.find(MasterDataDialog.class);
		}
		assertNotNull(estate);
		DecedentPage deceased = Gui.find(estate, DecedentPage.class, null);
		assertEquals("Muster", deceased.getNameField().getText());
		assertEquals("Hans", deceased.getFirstNameField().getText());
		Gui.closeDialogs();
	}
}
