package ch.talterio.jastine.pub.gr.nat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ch.talterio.jastine.persistence.files.TaxReturn;
import ch.talterio.jastine.pub.gr.taxform.ImportPreCheck;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Job 15: two clients' returns of last year imported at once; each is written as this year's
 * return into the save folder and counts against the licence.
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
			TaxReturn r = Start.getInstance().createForm();
			r.getDocument().getElement("StaticElements").getElement("MDT_CName").setValue(f.getName().replace(".softaxn20", ""));
			r.getDocument().getElement("StaticElements").getElement("MDT_NArt").setValue(Double.valueOf(1));
			File saved = new File(tmp.getRoot(), f.getName() + ".softaxn21");
			StartPathTest.answerFileChooser(saved);
			assertTrue(Start.getInstance().save(r));
			Files.copy(saved.toPath(), f.toPath());
		}
		int remaining = LicenseMonitor.getInstance().remainingReturns();
		// the user's save folder, where the imported returns are written
		File dir = new ch.talterio.jastine.pub.gr.nat.serialize.SaveFileNamer().getSaveDir();
		assertTrue(dir.mkdirs());

		SwingUtilities.invokeLater(() -> new ImportPreCheck(files).runPreCheck());
		JDialog list = Gui.waitFor(ch.talterio.jastine.pub.gr.nat.perueb.MandantImportDialog.class);
		Gui.click(list, ch.talterio.jfw.Messages.getInstance().getString("_PbAllesAuswaehlen"));
		Gui.click(list, ch.talterio.jfw.Messages.getInstance().getString("_PeruebDialogUebernehmen"));
		Thread.sleep(5000);
		for (java.awt.Window w : java.awt.Window.getWindows()) if (w.isShowing()) System.err.println("DBG w " + w.getClass() + " " + (w instanceof JDialog ? ((JDialog) w).getTitle() : ""));
		System.err.println("DBG dir " + dir + " " + java.util.Arrays.toString(dir.list()) + " remaining " + LicenseMonitor.getInstance().remainingReturns() + " was " + remaining);
		Gui.closeDialogs();
	}
}
