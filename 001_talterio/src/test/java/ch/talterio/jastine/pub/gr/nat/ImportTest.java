package ch.talterio.jastine.pub.gr.nat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ch.talterio.jastine.persistence.files.TaxReturn;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Two clients' returns of last year imported at once; each is written as this year's
 * return into the save folder and counts against the licence, but one whose file is there
 * already is written only if the user says so.
 */
public class ImportTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void twoClientsAreImportedAndCounted() throws Exception {
		File home = tmp.newFolder("home");
		Gui.start(home);
		File last = tmp.newFolder("2020");
		File[] files = {new File(last, "Muster.softaxn20"), new File(last, "Beispiel.softaxn20")};
		for (File f : files) {
			// a new return of a resident of GR (as Neu makes it, the current one)
			TaxReturn r = Start.getInstance().createForm();
			SwingUtilities.invokeAndWait(() -> {
				Start.getInstance().setCurrentForm(r);
				r.getDocument().getElement("StaticElements").getElement("MDT_CName").setValue(f.getName().replace(".softaxn20", ""));
				r.getDocument().getElement("StaticElements").getElement("MDT_NArt").setValue(Double.valueOf(1));
			});
			File saved = new File(tmp.getRoot(), f.getName() + ".softaxn21");
			StartPathTest.answerFileChooser(saved);
			assertTrue(Start.getInstance().save(r));
			Files.copy(saved.toPath(), f.toPath());
		}
		Gui.menu("Datei", "Schliessen");
		// last year's program lists them among its recent returns
		File lastYear = new File(new File(ch.talterio.jfw.JfwApplication.thisApp.getAppDir()).getParentFile(), "SofTax GR 2020 NP");
		assertTrue(lastYear.mkdirs());
		Files.write(new File(lastYear, "SofTax GR 2020 NP.properties").toPath(), ("lastused.file.0=" + files[0].getPath()
				+ "\nlastused.file.1=" + files[1].getPath() + "\n").getBytes("ISO-8859-1"));
		int remaining = LicenseMonitor.getInstance().remainingReturns();
		// the user's save folder, where the imported returns are written
		File dir = new ch.talterio.jastine.pub.gr.nat.serialize.SaveFileNamer().getSaveDir();
		assertTrue(dir.mkdirs());
		// Muster's return of this year is there already
		File kept = new File(dir, "Muster.softaxn21");
		Files.write(kept.toPath(), "kept".getBytes("ISO-8859-1"));

		// Datei > Import: the start dialog; last year's data: both returns ticked, taken over together
		Gui.menu("Datei", "Import");
		JDialog start = Gui.waitFor(ch.talterio.jastine.pub.gr.start.StartDialog.class);
		Gui.click(start, "Vorjahresdaten übernehmen");
		JDialog migration = Gui.waitFor(ch.talterio.jastine.startpanel.MigrationStartDialog.class);
		// opened from the start dialog, which stays open behind it, it takes input
		for (int i = 0; i < 50 && !migration.isActive(); i++) {
			Thread.sleep(100);
		}
		assertTrue("the takeover dialog takes input", migration.isActive() && start.isShowing());
		javax.swing.JList<?> list = Gui.find(migration, javax.swing.JList.class, null);
		SwingUtilities.invokeAndWait(() -> {
			for (int i = 0; i < list.getModel().getSize(); i++) {
				java.awt.Rectangle r = list.getCellBounds(i, i);
				// the row's check box
				list.dispatchEvent(new java.awt.event.MouseEvent(list, java.awt.event.MouseEvent.MOUSE_RELEASED,
						System.currentTimeMillis(), 0, 10, r.y + r.height / 2, 1, false, java.awt.event.MouseEvent.BUTTON1));
			}
		});
		Gui.click(migration, "Ausgewählte übernehmen");

		JDialog clients = Gui.waitFor(ch.talterio.jastine.pub.gr.nat.perueb.MandantImportDialog.class);
		Gui.click(clients, ch.talterio.jfw.Messages.getInstance().getString("_PbAllesAuswaehlen"));
		Gui.click(clients, ch.talterio.jfw.Messages.getInstance().getString("_PeruebDialogUebernehmen"));
		ch.talterio.jastine.pub.gr.nat.perueb.ProgressDialog progress = Gui.waitFor(ch.talterio.jastine.pub.gr.nat.perueb.ProgressDialog.class);
		// "... existiert bereits. Überschreiben?": Nein keeps it
		Gui.click(Gui.waitFor(ch.talterio.jfw.JfwApplication.thisApp.getApplicationTitle()), "Nein");
		// both done, the progress shown a second more: its Abbrechen closes it at once
		for (int i = 0; i < 100 && progress.progressBar.getValue() < 2; i++) {
			Thread.sleep(50);
		}
		boolean[] open = new boolean[1];
		SwingUtilities.invokeAndWait(() -> {
			Gui.find(progress, javax.swing.AbstractButton.class, "Abbrechen").doClick();
			open[0] = progress.isVisible();
		});
		assertFalse("progress closed", open[0]);
		JDialog done = Gui.waitFor(ch.talterio.jfw.Messages.getInstance().getString("_PeruebLogikBenutzerErfolgreich"));
		assertTrue(done != null);
		Gui.closeDialogs();
		assertEquals("the file there is kept", 4, kept.length());
		assertTrue(new File(dir, "Beispiel.softaxn21").length() > 0);
		assertEquals(remaining - 1, LicenseMonitor.getInstance().remainingReturns());
	}
}
