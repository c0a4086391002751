/*
 * Drives the list export end to end through the running program: two returns are written into a
 * folder, one with a completion date and one without. The export dialog is then opened through its
 * menu action, filled in and confirmed, and the CSV file it writes is read back. writeReturn asks
 * Start's instance for a new document, so it must run after Gui.start.
 */
package ch.talterio.jastine.pub.gr.jur.dialogs.csvexport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ch.talterio.actions.ListSterkAction;
import ch.talterio.jastine.element.ContainerElement;
import ch.talterio.jastine.persistence.document.TaxDocument;
import ch.talterio.jastine.pub.gr.jur.Gui;
import ch.talterio.jastine.pub.gr.jur.Start;
import ch.talterio.jfw.data.date.DateValue;
import ch.talterio.jfw.gui.CheckBox;
import ch.talterio.jfw.gui.InputField;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The list of tax returns as CSV, from its menu item and dialog: the returns of a folder
 * are read, filtered by their completion date and written one row each, with the representative.
 */
public class CsvExportTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void onlyClosedReturnsAreListedWithTheirRepresentative() throws Exception {
		Gui.start(tmp.newFolder("home"));

		File dir = tmp.newFolder("returns");
		writeReturn(dir, "offen.softaxj21", "101", "Muster AG", null);
		// Only this return gets a completion date; the first one is left without, so the filter
		// can be seen dropping it.
		writeReturn(dir, "fertig.softaxj21", "102", "Beispiel GmbH", new DateValue(2022, 2, 31));

		Gui.choose(ListSterkAction.class);
		CsvExportDialog dialog = Gui.waitFor(CsvExportDialog.class);
		// The dialog's fields are Swing components, so they are set on the event thread.
		SwingUtilities.invokeAndWait(() -> {
			List<InputField> fields = Gui.collect(dialog, InputField.class);
			// The fields are taken by position: the first two get the folder of the returns, the
			// third the file name. The export adds .csv to that name, as the file awaited below
			// shows, and reordering the dialog's input fields breaks these lines.
			fields.get(0).setText(dir.getPath());
			fields.get(1).setText(dir.getPath());
			fields.get(2).setText("liste");
			// With this checkbox unticked, the return without a completion date is expected to be
			// left out.
			Gui.find(dialog, CheckBox.class, "Laufende Steuererkl\u00e4rungen").setSelected(false);
		});
		Gui.click(dialog, "Erstellen");
		assertTrue(Gui.waitForFile(new File(dir, "liste.csv")));
		// Pauses so that the rows are read after the writer has had time to finish, not merely
		// once the file exists.
		Thread.sleep(500);

		List<String> lines = Files.readAllLines(new File(dir, "liste.csv").toPath());
		// One header line and one row: the return with register number 101 has no completion date
		// and is not listed.
		assertEquals(2, lines.size());
		assertTrue(lines.get(0), lines.get(0).contains(";Vertreter;"));
		// Each row starts with an empty first column, followed by the register number and the
		// firm.
		assertTrue(lines.get(1), lines.get(1).startsWith(";102;Beispiel GmbH;"));
		// The representative and the formatted completion date sit next to each other in the row.
		assertTrue(lines.get(1), lines.get(1).contains(";Treuhand AG;31.03.2022;"));
		SwingUtilities.invokeAndWait(() -> dialog.dispose());
	}

	private static void writeReturn(File dir, String name, String regNr, String firm, DateValue closed) throws Exception {
		TaxDocument doc = Start.getInstance().createNewDocument();
		ContainerElement statics = doc.getModel().getElement("StaticElements");
		statics.getElement("MDT_CRegNr").setValue(regNr);
		statics.getElement("MDT_CFirmaGenaueBezeichnung1").setValue(firm);
		statics.getElement("MDT_CVertreterAdr1").setValue("Treuhand AG");
		if (closed != null) {
			statics.setDate("MDT_DSterkAbgeschlossen", closed);
		}
		// The return is written through the encrypting stream; try-with-resources closes it even
		// if writeXml fails.
		try (OutputStream out = new ch.talterio.jfw.io.EncryptedOutputStream(new FileOutputStream(new File(dir, name)),
				new ch.talterio.jfw.security.CipherKey())) {
			doc.getModel().writeXml(out);
		}
	}
}
