package ch.talterio.jastine.persistence.records;

import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.swing.Timer;

import org.apache.log4j.Logger;

import ch.talterio.jastine.data.record.AppContext;
import ch.talterio.jastine.element.ElementContainer;
import ch.talterio.jastine.persistence.document.RecentFiles;
import ch.talterio.jastine.persistence.file.Attachment;
import ch.talterio.jastine.persistence.file.DefaultFileSaver;
import ch.talterio.jastine.pub.vs.nat.records.VsRecordHandler;
import ch.talterio.jfw.ResourceManager;
import ch.talterio.jfw.io.DecryptedInputStream;
import ch.talterio.jfw.io.EncryptedOutputStream;
import ch.talterio.jfw.security.CipherKey;

/**
 * Opens, saves, checks and closes the tax returns (records) of program 003. A tax file holds the
 * model as XML in the framework's encrypted format (jfw.io.EncryptedOutputStream, program key); the
 * attachments are kept beside it as the framework's DefaultFileSaver keeps them.
 * The active record is autosaved every few minutes (when changed) into the autosave file of the
 * data directory, which closing the record removes; at the next start findAutosave finds it.
 */
public class RecordController {

	private static final Logger LOG = Logger.getLogger("jastine.persistence.records.RecordController");

	static final String AUTOSAVE_FILE = "autosave.dat";

	/**
	 * Static, so every RecordController, with or without a handler, shares one active record and
	 * one timer.
	 */
	private static AppContext active;
	private static Timer autosaveTimer;

	private final VsRecordHandler handler;

	/**
	 * Without a handler, save and load never ask for a file and nothing is added to the recent
	 * files.
	 */
	public RecordController() {
		this(null);
	}

	public RecordController(VsRecordHandler handler) {
		this.handler = handler;
	}

	// ------------------------------------------------------------------ files

	/**
	 * Writes the record's model into its tax file (a record without one gets the file the user
	 * chooses); the record is unchanged afterwards.
	 */
	public boolean save(AppContext record) {
		// asked marks a file chosen here, so a failed write can take the choice back and leave the
		// record without a file.
		boolean asked = record != null && record.getFile() == null && handler != null;
		if (asked) {
			record.setFile(handler.chooseFile(record, true));
		}
		if (record == null || record.getFile() == null || record.getModel() == null) {
			return false;
		}
		try {
			OutputStream out = new EncryptedOutputStream(new FileOutputStream(record.getFile()), new CipherKey());
			try {
				record.getModel().writeXml(out);
			} finally {
				out.close();
			}
			// Attachments are kept only after the model was written, and commit runs only if both
			// succeed. A failed save leaves the record changed.
			DefaultFileSaver.keepAttachments(record.getAttachments(), record.getFile());
			record.commit();
			remember(record);
			return true;
		} catch (Exception e) {
			LOG.error("Speichern fehlgeschlagen: " + record.getFile(), e);
			if (asked) {
				record.setFile(null);
			}
			return false;
		}
	}

	/**
	 * Reads the record's tax file (a record without one: the file the user chooses) into a new
	 * model; data restored from an autosave is read over it.
	 */
	public boolean load(AppContext record) {
		if (record != null && record.getFile() == null && handler != null) {
			record.setFile(handler.chooseFile(record, false));
		}
		if (record == null || record.getFile() == null) {
			return false;
		}
		// Taken before the model is replaced and set again after commit, so restored autosave data
		// outlasts the load.
		byte[] restored = record.getRestoredData();
		record.setModel(AppContext.createModel());
		if (record.getModel() == null) {
			return false;
		}
		try {
			InputStream in = new DecryptedInputStream(new FileInputStream(record.getFile()), new CipherKey());
			try {
				record.getModel().readXml(in);
			} finally {
				in.close();
			}
			// Rebuilt from the files kept beside the tax file; attachments not yet saved are
			// dropped.
			record.getAttachments().clear();
			for (File kept : DefaultFileSaver.keptAttachments(record.getFile())) {
				record.getAttachments().add(new Attachment(kept));
			}
			record.commit();
			if (restored != null) {
				record.setRestoredData(restored);
			}
			remember(record);
			return true;
		} catch (Exception e) {
			LOG.error("Laden fehlgeschlagen: " + record.getFile(), e);
			return false;
		}
	}

	/** Saves the record in a tax file the user chooses (save as); it keeps its old file when cancelled. */
	public boolean open(AppContext record) {
		if (record == null || handler == null) {
			return false;
		}
		File file = handler.chooseFile(record, true);
		if (file == null) {
			return false;
		}
		File old = record.getFile();
		// Set before save so save writes here without asking again. If the save fails, the old
		// file is put back.
		record.setFile(file);
		if (save(record)) {
			return true;
		}
		record.setFile(old);
		return false;
	}

	/** A file the user opened or saved heads the recently used files. */
	private void remember(AppContext record) {
		if (handler != null) {
			RecentFiles.getInstance().add(record.getFile());
		}
	}

	/** Whether the record's file is a readable tax file of the program. */
	public boolean check(AppContext record) {
		// Checking canRead first lets a missing file give false without a logged exception.
		if (record == null || record.getFile() == null || !record.getFile().canRead()) {
			return false;
		}
		try {
			// Only opening the decrypting stream is tried; the XML is neither read nor checked.
			new DecryptedInputStream(new FileInputStream(record.getFile()), new CipherKey()).close();
			return true;
		} catch (Exception e) {
			LOG.info("Keine Steuerdatei: " + record.getFile() + " (" + e.getMessage() + ")");
			return false;
		}
	}

	// ------------------------------------------------------------------ active record, autosave

	/** The record becomes the one the autosave writes. */
	public void activate(AppContext record) {
		// The previous active record is neither saved nor closed.
		active = record;
	}

	/** A record restored from an autosave becomes active and counts as changed. */
	public void restore(AppContext record) {
		// Marked dirty so the next autosave tick writes the restored data.
		activate(record);
		ElementContainer model = record.getModel();
		if (model != null) {
			model.setChanged();
			model.setDirty(true);
		}
	}

	/** The record is closed: it is no longer autosaved and its autosave is removed. */
	public void close(AppContext record) {
		// Only closing the active record deletes the autosave file; closing any other record
		// leaves it.
		if (record != null && record == active) {
			active = null;
			autosaveFile().delete();
		}
	}

	/** Autosaves the active record every {@code minutes} minutes when it changed (0: never). */
	public void setAutosaveInterval(int minutes) {
		// Stopping the old timer first means a new interval never leaves two timers running.
		if (autosaveTimer != null) {
			autosaveTimer.stop();
			autosaveTimer = null;
		}
		if (minutes > 0) {
			// Minutes become milliseconds, e.g. 5 gives 300000. The Swing timer runs autosave on
			// the event dispatch thread.
			autosaveTimer = new Timer(minutes * 60000, e -> autosave());
			autosaveTimer.start();
		}
	}

	/** Writes the active record (when changed) into the autosave file. */
	void autosave() {
		// Read once so the checks and the write use the same record. The dirty flag is not cleared
		// here, so each tick writes again while the model stays dirty.
		AppContext record = active;
		if (record == null || record.getModel() == null || !record.getModel().isDirty()) {
			return;
		}
		try {
			// The XML is built in memory first so its length can precede it. A failing writeXml
			// then leaves the autosave file untouched.
			ByteArrayOutputStream xml = new ByteArrayOutputStream();
			record.getModel().writeXml(xml);
			DataOutputStream out = new DataOutputStream(
					new EncryptedOutputStream(new FileOutputStream(autosaveFile()), new CipherKey()));
			try {
				// Layout: the tax file's path, the XML length as an int, then the XML bytes.
				// findAutosave reads them back in this order.
				out.writeUTF(record.getFile() == null ? "" : record.getFile().getAbsolutePath());
				out.writeInt(xml.size());
				xml.writeTo(out);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			LOG.error("Automatisches Speichern fehlgeschlagen", e);
		}
	}

	/** The autosave left by a program that did not close its tax return, or null. */
	public AutosaveData findAutosave(Window owner) {
		File f = autosaveFile();
		if (!f.isFile()) {
			return null;
		}
		try {
			DataInputStream in = new DataInputStream(new DecryptedInputStream(new FileInputStream(f), new CipherKey()));
			try {
				String path = in.readUTF();
				// The stored length sizes the array. A shorter file makes readFully fail, which,
				// like any unreadable autosave, gives null.
				byte[] content = new byte[in.readInt()];
				in.readFully(content);
				// The empty path written for a record without a file comes back as null.
				return new AutosaveData(path.length() == 0 ? null : new File(path), content);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			LOG.warn("Autosave nicht lesbar: " + f, e);
			return null;
		}
	}

	static File autosaveFile() {
		return new File(ResourceManager.getInstance().getDataDirectory(), AUTOSAVE_FILE);
	}

	public VsRecordHandler getHandler() {
		return handler;
	}
}
