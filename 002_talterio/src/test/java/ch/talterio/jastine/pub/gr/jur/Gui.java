package ch.talterio.jastine.pub.gr.jur;

import ch.talterio.jastine.element.ContainerElement;
import ch.talterio.jastine.model.RecordTable;
import ch.talterio.jastine.persistence.document.TaxDocument;
import ch.talterio.jastine.test.Screen;
import ch.talterio.jfw.data.date.DateValue;
import ch.talterio.jfw.io.EncryptedOutputStream;
import ch.talterio.jfw.security.CipherKey;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import javax.swing.SwingUtilities;

/**
 * The tests' user at the screen of gr.jur: starts the program as its start command does (fresh
 * home, standard edition) and writes the returns the tests open.
 */
public final class Gui extends Screen {

	private Gui() {
	}

	/** Starts the program with the given user home and closes its start dialogs (news). */
	public static void start(File home) throws Exception {
		start(home, () -> {
			// The start command's argument that skips the update check.
			Start.main(new String[] { "noupdatecheck" });
			return Start.getInstance().getMainFrame();
		});
	}

	/** Runs the action (a menu item's) later on the event thread, as choosing it does. */
	public static void choose(Class<?> action) {
		choose(action, Start.getInstance().getMainFrame());
	}

	/** Waits (3 min at most: a loaded machine) for the dialog a print ends with, its PDF written; null if none. */
	public static ch.talterio.jastine.pub.gr.jur.blankforms.PrintSuccessDialog waitForPrint() throws InterruptedException {
		// 180 seconds.
		return waitFor(ch.talterio.jastine.pub.gr.jur.blankforms.PrintSuccessDialog.class, 180);
	}

	/**
	 * Writes a return of the previous period (2020) as the program of that year saved it: a new
	 * return's model with the firm, its business year 2020 and two years' losses (10000/11000,
	 * 20000/22000), in the program's encrypted file.
	 */
	public static File writePreviousYearReturn(File dir, String name, String regNr) throws Exception {
		TaxDocument doc = Start.getInstance().createNewDocument();
		ContainerElement statics = doc.getModel().getElement("StaticElements");
		statics.getElement("MDT_CRegNr").setValue(regNr);
		statics.getElement("MDT_CFirmaGenaueBezeichnung1").setValue("Firma " + regNr);
		// Months are 0-based: (2021, 0, 1) is 1.1.2021 and (2021, 11, 31) is 31.12.2021.
		statics.setDate("MDT_DGeschaeftsjahrBeginn", new DateValue(2021, 0, 1));
		statics.setDate("MDT_DGeschaeftsjahrEnde", new DateValue(2021, 11, 31));
		statics.getElement("MDT_NArt").setValue(Double.valueOf(11));
		RecordTable losses = (RecordTable) statics.getElement("HA4_TblVerluste");
		// One appended row; the loop fills rows 0 and 1: 10000/11000 and 20000/22000.
		losses.appendRowLogged();
		for (int r = 0; r < 2; r++) {
			losses.getRowAt(r).getElement("HA4_ColNKanton").setValue(Double.valueOf(10000 * (r + 1)));
			losses.getRowAt(r).getElement("HA4_ColNBund").setValue(Double.valueOf(11000 * (r + 1)));
		}
		ByteArrayOutputStream xml = new ByteArrayOutputStream();
		doc.getModel().writeXml(xml);
		// Written for 2021, then moved back a year: Jahr="2021" becomes Jahr="2020", and
		// 31.12.2021 becomes 31.12.2020.
		String previous = xml.toString("UTF-8").replace("Jahr=\"2021\"", "Jahr=\"2020\"").replace(".2021\"", ".2020\"");
		File file = new File(dir, name);
		// Encrypted as the program's own tax files are, so the import reads it like a real
		// previous-year file.
		try (OutputStream out = new EncryptedOutputStream(new FileOutputStream(file), new CipherKey())) {
			out.write(previous.getBytes("UTF-8"));
		}
		return file;
	}

	/**
	 * A new return with the firm's data (register number 123456, business year 2021, postal address,
	 * representative), saved to the file, opened and shown at its main form HA.
	 */
	public static void openNewReturn(File file) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			TaxDocument doc = Start.getInstance().createNewDocument();
			ContainerElement statics = doc.getModel().getElement("StaticElements");
			statics.getElement("MDT_CFirmaGenaueBezeichnung1").setValue("Muster AG");
			statics.getElement("MDT_CRegNr").setValue("123456");
			// Both the formatted and the unformatted register number are set.
			statics.getElement("MDT_CRegNrUnformatiert").setValue("123456");
			statics.getElement("MDT_CStrassePostAdr").setValue("Bahnhofstrasse 1");
			statics.getElement("MDT_CVertreterAdr1").setValue("Treuhand AG");
			statics.setDate("MDT_DGeschaeftsjahrBeginn", new DateValue(2021, 0, 1));
			statics.setDate("MDT_DGeschaeftsjahrEnde", new DateValue(2021, 11, 31));
			// Type 11, which ChangeTypeTest changes to 13.
			statics.getElement("MDT_NArt").setValue(Double.valueOf(11));
			try {
				// Written and opened in the same task on the event thread.
				ch.talterio.jastine.persistence.document.DocumentManager.write(doc.getModel(), file);
			} catch (java.io.IOException e) {
				throw new IllegalStateException(e);
			}
			Start.getInstance().openFile(file);
		});
		// Waits at most 20 s until the form's text fields exist, then 500 ms more for the page to
		// settle.
		for (int i = 0; i < 200 && collect(Start.getInstance().getMainFrame(),
				ch.talterio.jastine.form.item.FormTextField.class).isEmpty(); i++) {
			Thread.sleep(100);
		}
		Thread.sleep(500);
	}
}
