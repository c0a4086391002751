package ch.talterio.jastine.persistence.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import ch.talterio.jastine.pub.gr.nat.ProductConstants;
import ch.talterio.jastine.pub.gr.nat.Start;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * With the autosave of an earlier session left in the program's data folder, the program starts
 * and offers to restore it (RestoreAutosaveDialog with its texts and buttons); restored, a never
 * saved return comes back with its values; a saved return opened later offers its own autosave and,
 * restored, keeps its attachments. The list of autosaves is read afresh each time, as another
 * instance of the program may have changed it.
 */
public class AutosaveRestoreOfferTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void startOffersEarlierAutosave() throws Exception {
		System.setProperty("user.home", tmp.newFolder("home").getPath());
		// what an earlier session's autosave of a new return leaves behind
		File folder = new File(ProductConstants.DATA_DIR, "autosave");
		folder.mkdirs();
		// and one of a saved return, whose attachment is kept beside its file
		File saved = new File(tmp.getRoot(), "saved.softaxn21");
		Files.write(new File(folder, "autosave.properties").toPath(),
				("path.1=?newfile?\nautosave.filename.1=new1.tmp\nautosave.tracker.1=t1\npath.2="
						+ saved.getAbsolutePath().replace("\\", "/") + "\nautosave.filename.2=jst2.autosave\nautosave.tracker.2=t1\n")
						.getBytes("ISO-8859-1"));
		// the autosaved copies: encrypted tax files with the name typed in
		taxFile(new File(folder, "new1.tmp"), "Gesichert");
		taxFile(new File(folder, "jst2.autosave"), "Gesichert2");
		taxFile(saved, "Gespeichert");
		File kept = new File(saved.getPath() + "_Beilagen", "lohn.pdf");
		kept.getParentFile().mkdirs();
		try (org.apache.pdfbox.pdmodel.PDDocument pdf = new org.apache.pdfbox.pdmodel.PDDocument()) {
			pdf.addPage(new org.apache.pdfbox.pdmodel.PDPage());
			pdf.save(kept);
		}

		Start.main(new String[0]);
		RestoreAutosaveDialog[] offer = new RestoreAutosaveDialog[1];
		for (int i = 0; i < 300 && offer[0] == null; i++) {
			Thread.sleep(100);
			SwingUtilities.invokeAndWait(() -> {
				for (Window w : Window.getWindows()) {
					if (w instanceof RestoreAutosaveDialog && w.isShowing()) {
						offer[0] = (RestoreAutosaveDialog) w;
					} else if (w instanceof JDialog && w.isShowing()) {
						w.dispose(); // the start guidelines shown before
					}
				}
			});
		}
		assertNotNull("restore offered", offer[0]);
		List<String> texts = new ArrayList<>();
		SwingUtilities.invokeAndWait(() -> {
			buttons(offer[0].getSouthPanel(), texts);
			texts.add(0, offer[0].getTitle());
		});
		assertEquals("[Automatische Sicherung wiederherstellen, Verwerfen, Wiederherstellen, Abbrechen]", texts.toString());
		// each autosave with the time it was written, in the program's format
		javax.swing.JList<?> list = ch.talterio.jastine.pub.gr.nat.Gui.find(offer[0], javax.swing.JList.class, null);
		String time = ((AutosaveEntry) list.getModel().getElementAt(0)).getTimestamp();
		assertTrue(time, time.matches("\\d\\d\\.\\d\\d\\.\\d{4}, \\d\\d:\\d\\d:\\d\\d"));

		// restored, the return is a new one with the autosaved values (then its personal data shows)
		ch.talterio.jastine.pub.gr.nat.Gui.click(offer[0], "Wiederherstellen");
		assertNotNull(ch.talterio.jastine.pub.gr.nat.Gui.waitFor(ch.talterio.jastine.pub.gr.nat.dialogs.ConfirmableDialog.class));
		ch.talterio.jastine.persistence.files.TaxReturn restored = Start.getInstance().getCurrentForm();
		ch.talterio.jastine.pub.gr.nat.Gui.closeDialogs();
		assertTrue(restored.isNew());
		assertEquals("Gesichert", restored.getDocument().getElement("StaticElements").getElement("MDT_CName").getText());

		// the saved return opened (Datei > Öffnen) and its autosave restored (Ja): the data of the autosave, the
		// attachment kept beside the file, which stays there when the return is saved
		ch.talterio.jastine.pub.gr.nat.Gui.choose(ch.talterio.actions.OpenAction.class);
		// the restored return is not saved
		ch.talterio.jastine.pub.gr.nat.Gui.click(ch.talterio.jastine.pub.gr.nat.Gui.waitFor("SofTax GR"), "Nein");
		ch.talterio.jastine.pub.gr.nat.Gui.chooseFiles(saved);
		ch.talterio.jastine.pub.gr.nat.Gui.click(ch.talterio.jastine.pub.gr.nat.Gui.waitFor("SofTax GR"), "Ja");
		for (int i = 0; i < 100 && (Start.getInstance().getCurrentForm() == null || !saved.equals(Start.getInstance().getCurrentForm().getFile())); i++) {
			Thread.sleep(100);
		}
		ch.talterio.jastine.persistence.files.TaxReturn opened = Start.getInstance().getCurrentForm();
		assertEquals("Gesichert2", opened.getDocument().getElement("StaticElements").getElement("MDT_CName").getText());
		assertEquals(1, opened.getAttachments().size());
		assertTrue(Start.getInstance().save(opened));
		assertTrue(kept.isFile());

		// another instance of the program drops an entry between two reads of the list: it stays dropped
		AutosaveStore store = new AutosaveStore();
		File entries = new File(folder, "autosave.properties");
		Files.write(entries.toPath(), "path.1=?newfile?\nautosave.filename.1=a.tmp\npath.2=?newfile?\nautosave.filename.2=b.tmp\n".getBytes("ISO-8859-1"));
		assertEquals(2, store.getFiles().length);
		Files.write(entries.toPath(), "path.1=?newfile?\nautosave.filename.1=b.tmp\n".getBytes("ISO-8859-1"));
		assertEquals(1, store.getFiles().length);
	}

	private static void taxFile(File file, String name) throws Exception {
		try (java.io.OutputStream out = new ch.talterio.jfw.io.EncryptedOutputStream(new java.io.FileOutputStream(file),
				new ch.talterio.jfw.security.CipherKey())) {
			out.write(("<StE Jahr=\"2021\" Kanton=\"XX\" Typ=\"0\" Version=\"1.01\"><StEDaten><TaxElement ID=\"StaticElements\">"
					+ "<DataElement ID=\"MDT_CName\" Value=\"" + name + "\"/></TaxElement></StEDaten></StE>").getBytes("UTF-8"));
		}
	}

	private static void buttons(Container c, List<String> texts) {
		for (Component child : c.getComponents()) {
			if (child instanceof AbstractButton && child.isShowing()) {
				texts.add(((AbstractButton) child).getText());
			}
		}
	}
}
