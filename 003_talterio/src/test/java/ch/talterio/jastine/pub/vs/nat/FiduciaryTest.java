package ch.talterio.jastine.pub.vs.nat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import ch.talterio.actions.DeadlineRenewalAction;
import ch.talterio.actions.EnableFiduciaryAction;
import ch.talterio.actions.FiduciaryListAction;
import ch.talterio.jastine.data.record.AppContext;
import ch.talterio.jastine.element.ContainerElement;
import ch.talterio.jastine.persistence.records.RecordController;
import ch.talterio.jastine.pub.startpanel.Gui;
import ch.talterio.jastine.pub.vs.nat.csvexport.ExportDialog;
import ch.talterio.jastine.pub.vs.nat.csvexport.ExportSuccessPanel;
import ch.talterio.jastine.pub.vs.nat.dialogs.TaxNumberField;
import ch.talterio.jastine.pub.vs.nat.renewal.DeadlineRenewalDialog;
import ch.talterio.jastine.test.Screen;
import ch.talterio.jfw.UserSettings;

import java.awt.Container;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The fiduciary's functions from the program's start, with the Treuhändermodus on: the deadline
 * renewal's wizard takes a typed taxpayer number and those of tax files, writes the file for the tax office, links
 * to the office's site and asks whether it was transmitted; the list of the returns in the save folder is written as CSV under its
 * default name. Runs under Xvfb.
 */
public class FiduciaryTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** A new return of the program with the taxpayer's number, saved by the program into its tax file. */
	private static File taxFile(File dir, String name, String number) throws Exception {
		// A return built without the program's window. Only the saved file is used afterwards.
		AppContext record = new AppContext(true);
		ContainerElement data = record.getModel().getChild("StaticElements");
		data.getElement("MDT_CSteuerpflNr").setValue(number);
		data.getElement("MDT_CVorname").setValue("Anna");
		data.getElement("MDT_CName").setValue("Muster");
		record.setFile(new File(dir, name));
		// The file must be written, since the wizard and the CSV list read it from the save
		// folder.
		assertTrue(new RecordController().save(record));
		return record.getFile();
	}

	/** Presses the button with that text in w as soon as it is enabled (10 s at most). */
	private static void press(Container w, String text) throws Exception {
		// 100 rounds of 100 ms, since buttons become enabled only when their step is ready.
		for (int i = 0; i < 100; i++) {
			AbstractButton b = Screen.find(w, AbstractButton.class, text);
			if (b != null && b.isEnabled()) {
				// invokeLater, because a click may open a modal dialog. The 300 ms give the click
				// time to take effect.
				SwingUtilities.invokeLater(b::doClick);
				Thread.sleep(300);
				return;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no enabled button " + text);
	}

	@Test
	public void deadlineRenewalAndCsvListFromTheFunctionsMenu() throws Exception {
		File home = tmp.newFolder("home");
		Gui.start(home);
		Gui.choose(EnableFiduciaryAction.class);
		File saveDir = new File(UserSettings.getInstance().getString("_SaveDir"));
		// In a fresh home the save folder may not exist yet, and the tax files are written into
		// it.
		saveDir.mkdirs();
		File[] files = { taxFile(saveDir, "a.vstax19", "987.654.321.00"), taxFile(saveDir, "b.vstax19", "555.666.777.88") };

		// Funktionen > Fristerstreckung...: a typed number and two tax files, the file written, the question answered
		Gui.choose(DeadlineRenewalAction.class);
		DeadlineRenewalDialog renewal = Screen.waitFor(DeadlineRenewalDialog.class);
		SwingUtilities.invokeAndWait(() -> Screen.find(renewal, TaxNumberField.class, null).setText("111.222.333.44"));
		press(renewal, "Hinzufügen");
		press(renewal, "Steuerdateien hinzufügen...");
		Screen.chooseFiles(files);
		javax.swing.JList taxpayers = Screen.find(renewal, javax.swing.JList.class, null);
		// Three entries: the typed number plus one from each tax file, which are read in the
		// background.
		for (int i = 0; i < 100 && taxpayers.getModel().getSize() < 3; i++) {
			Thread.sleep(100); // the file is read in the background
		}
		press(renewal, "Weiter");
		press(renewal, "Erzeugen");
		press(renewal, "Weiter");
		// step 3: the link to the tax office's site shows and opens its address
		ch.talterio.jfw.gui.LinkLabel link = null;
		// The link shows only once step 3 is displayed, so it is polled for up to 10 s.
		for (int i = 0; i < 100 && (link = Screen.find(renewal, ch.talterio.jfw.gui.LinkLabel.class, null)) == null; i++) {
			Thread.sleep(100);
		}
		assertTrue(link.getToolTipText().startsWith("https://"));
		press(renewal, "Fertig");
		JDialog question = Screen.waitFor("Fristerstreckungen übermittelt?");
		assertNotNull("the final question in German", question);
		press(question, "Ja");
		File renewals = new File(home, "Fristerstreckung.txt");
		assertTrue(Screen.waitForFile(renewals));
		// One number per line, without dots, in ISO-8859-1. A set is compared because the order is
		// not fixed.
		assertEquals(new java.util.HashSet<String>(java.util.Arrays.asList("11122233344", "98765432100", "55566677788")),
				new java.util.HashSet<String>(Files.readAllLines(renewals.toPath(), StandardCharsets.ISO_8859_1)));

		// Funktionen > Liste der Steuererklärungen (CSV)...: the current returns of the save folder
		Gui.choose(FiduciaryListAction.class);
		ExportDialog list = Screen.waitFor(ExportDialog.class);
		press(list, "Laufende Steuererklärungen");
		press(list, "Erzeugen");
		File csv = new File(saveDir, "Steuererklaerungen.csv");
		assertTrue(Screen.waitForFile(csv));
		// The file may exist before it has been fully written.
		Thread.sleep(500);
		String rows = new String(Files.readAllBytes(csv.toPath()), StandardCharsets.ISO_8859_1);
		assertTrue(rows, rows.contains("987.654.321.00") && rows.contains("555.666.777.88"));
		assertTrue(rows, rows.startsWith("Steuerjahr;Steuerpflichtigen-Nr.;Name;Vorname;PLZ;Ort;Geburtsdatum;Vertreter;Abgeschlossen am;"));
		// Rows are separated by CRLF, and each data row starts with the tax year 2019.
		assertTrue(rows, rows.contains("\r\n2019;987.654.321.00;Muster;Anna;") && rows.contains("\r\n2019;555.666.777.88;"));
		// Waits up to 10 s. Exactly one success card must show after the file is written.
		for (int i = 0; i < 100 && Screen.collect(list, ExportSuccessPanel.class).isEmpty(); i++) {
			Thread.sleep(100); // the success card follows the file
		}
		assertEquals(1, Screen.collect(list, ExportSuccessPanel.class).size());
		Screen.closeDialogs();
	}
}
