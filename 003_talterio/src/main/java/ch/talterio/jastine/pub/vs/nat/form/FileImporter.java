package ch.talterio.jastine.pub.vs.nat.form;

import ch.talterio.jastine.data.record.AppContext;
import ch.talterio.jastine.persistence.records.RecordController;
import ch.talterio.jastine.pub.startpanel.Start;
import ch.talterio.jfw.Messages;
import ch.talterio.jfw.UserSettings;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * Imports a tax file (e.g. the previous period's return) as the data of a new tax return: reads
 * the file, then asks whether the imported return is opened. {@link #getAnswer()}: 1 open it,
 * 0 discard it. {@link #apply()} takes it over as a new return.
 */
public class FileImporter {

	/** The user cancelled the choice of the file. */
	public boolean aborted = false;

	/**
	 * Null unless loading succeeded. apply() reads it without a check, so it may only run when
	 * hasImported() is true.
	 */
	private AppContext imported = null;
	/**
	 * Stays 0 when nothing was imported, when the user declined, or when the question was closed.
	 */
	private int answer = 0;

	/** Imports a file the user chooses (in the save folder). */
	public FileImporter() {
		this(chooseFile());
	}

	/** Imports the file (null: nothing chosen). */
	public FileImporter(File file) {
		if (file == null) {
			aborted = true;
			return;
		}
		AppContext record = new AppContext(file, false);
		// On a failed load there is no question, and the importer ends with nothing imported while
		// aborted stays false.
		if (new RecordController().load(record)) {
			imported = record;
			answer = JOptionPane.showConfirmDialog(Start.getInstance().getWindow(),
					Messages.getInstance().getString("_ImportOeffnenFrage"),
					Messages.getInstance().getString("_ImportPfadDialogTitel"),
					JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION ? 1 : 0;
		}
	}

	private static File chooseFile() {
		// If the setting gives null, JFileChooser starts in the user's default directory.
		JFileChooser chooser = new JFileChooser(UserSettings.getInstance().getString("_SaveDir"));
		chooser.setDialogTitle(Messages.getInstance().getString("_ImportPfadDialogTitel"));
		return chooser.showOpenDialog(Start.getInstance().getWindow()) == JFileChooser.APPROVE_OPTION
				? chooser.getSelectedFile() : null;
	}

	public boolean hasImported() {
		return imported != null;
	}

	public int getAnswer() {
		return answer;
	}

	/**
	 * The imported data becomes a new return of this year without a file, not transmitted and not
	 * completed, marked as taken over (MDT_BUebernommen): the program opens it as a taken-over return.
	 */
	public void apply() {
		AppContext record = new AppContext(true);
		// The new return's year is read before the imported data replaces the model and is written
		// back afterwards. The return therefore keeps the current year, not the imported one.
		Object year = record.getModel().getValue("MDT_NSteuerJahr");
		try {
			record.setRestoredData(imported.getContent());
		} catch (java.io.IOException e) {
			// A failure to read the imported content is rethrown unchecked.
			throw new IllegalStateException(e);
		}
		record.getModel().getElement("StaticElements").setValue("MDT_NSteuerJahr", year);
		// Clearing the transmission result and the completion date makes the new return count as
		// neither transmitted nor completed.
		record.getModel().getElement("StaticElements").setValue("MDT_CUebermittlungsResultat", null);
		record.getModel().getElement("StaticElements").setValue("MDT_DSterkAbgeschlossen", null);
		record.getModel().getElement("StaticElements").setValue("MDT_BUebernommen", Double.valueOf(1));
		Start.getInstance().openRecord(record);
	}
}
