package ch.talterio.jastine.persistence.document;

import ch.talterio.jastine.attachment.model.Attachment;
import ch.talterio.jastine.element.ElementContainer;
import ch.talterio.jastine.persistence.file.DefaultFileSaver;
import ch.talterio.jastine.pub.gr.jur.DocumentSettings;
import ch.talterio.jastine.pub.gr.jur.persistence.TaxModelMigrator;
import ch.talterio.jfw.MessageBox;
import ch.talterio.jfw.Messages;
import ch.talterio.jfw.Settings;
import ch.talterio.jfw.io.DecryptedInputStream;
import ch.talterio.jfw.io.EncryptedOutputStream;
import ch.talterio.jfw.security.CipherKey;
import ch.talterio.jfw.ui.DocumentType;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.Timer;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.log4j.Logger;

/**
 * Loads and saves the tax returns of the program in the files of its file type (the model's XML in
 * the framework's encrypted tax file, the attachments kept beside it as the framework's DefaultFileSaver keeps them),
 * migrates returns of the previous period on loading, and keeps the autosaved copies (in the
 * folder ".autosave" of the save directory; each copy has a ".path" file naming its return).
 */
public class DocumentManager {

	private static final Logger LOG = Logger.getLogger("jastine.persistence.document.DocumentManager");

	/** Minutes between two autosaves of a changed return. */
	public static final String AUTOSAVE_MINUTES = "autosave.minutes";

	/**
	 * There is one timer per return, shared by every manager because the map is static. Entries
	 * are keyed by the document and guarded by the map's own lock.
	 */
	private static final Map<TaxDocument, Timer> TIMERS = new HashMap<TaxDocument, Timer>();

	private final FileTypeHandler fileType;
	private final TaxModelMigrator migrator;
	private final DocumentSettings settings;
	private final DocumentType previousType;

	/** On the program's file type: its save directory holds the autosaved copies the start offers. */
	public DocumentManager() {
		// This is the program's own file type with no migrator, settings or previous type. Files
		// of the previous period are therefore neither offered nor migrated.
		this(new ch.talterio.jastine.pub.gr.jur.persistence.FileExport(), null, null, null);
	}

	public DocumentManager(FileTypeHandler fileType) {
		this(fileType, null, null, null);
	}

	public DocumentManager(FileTypeHandler fileType, DocumentSettings settings) {
		this(fileType, null, settings, null);
	}

	public DocumentManager(FileTypeHandler fileType, TaxModelMigrator migrator, DocumentSettings settings) {
		this(fileType, migrator, settings, null);
	}

	/** @param previousType the file type of the previous period, which may be opened too (or null) */
	public DocumentManager(FileTypeHandler fileType, TaxModelMigrator migrator, DocumentSettings settings,
			DocumentType previousType) {
		this.fileType = fileType;
		this.migrator = migrator;
		this.settings = settings;
		this.previousType = previousType;
	}

	// ------------------------------------------------------------------ load and save

	/**
	 * Loads the return: from its autosaved copy (save context), its file, its export path or a file
	 * the user chooses. A return of the previous period is migrated. False when nothing was loaded.
	 */
	public boolean load(TaxDocument document) {
		File file = document.getFile();
		// The order is: the return's own file, then its export path, then a file the user chooses.
		if (file == null && document.getExportPath() != null) {
			file = new File(document.getExportPath());
		}
		// The chooser is skipped when an autosaved copy is to be read, even if the return has no
		// file.
		if (file == null && !(document.getSaveContext() instanceof File)) {
			file = choose(null, true);
		}
		// An autosaved copy is read in place of the file. The return still gets file, possibly
		// null, so the next save goes to the original place and not over the copy.
		File source = document.getSaveContext() instanceof File ? (File) document.getSaveContext() : file;
		if (source == null) {
			return false;
		}
		try {
			// Migration needs both a matching previous-period name and a migrator. Otherwise the
			// file is read as current XML.
			if (previousType != null && previousType.matches(source.getName()) && migrator != null) {
				InputStream old = read(source);
				org.w3c.dom.Document xml;
				try {
					xml = DefaultFileSaver.xmlFactory().newDocumentBuilder().parse(old);
				} finally {
					// The stream is closed even when parsing fails.
					old.close();
				}
				migrator.deserializeWithMigration(xml, document.getModel());
			} else {
				InputStream in = read(source);
				try {
					document.getModel().readXml(in);
				} finally {
					in.close();
				}
			}
		} catch (Exception e) {
			// Any failure (decryption, parsing or migration) shows one message and returns false
			// before the return's file is changed.
			LOG.error("Steuererklärung nicht lesbar: " + source, e);
			MessageBox.showError("_ProgramName", "_DateiNichtLesbar", new Object[] { source.getPath() });
			return false;
		}
		// This is set only after a successful read. For a restored copy without an original it is
		// null, so the return counts as new.
		document.setFile(file);
		// The state just read counts as unchanged.
		document.getModel().clearChanged();
		if (file != null) {
			RecentFiles.getInstance().add(file);
			// The attachments are replaced by the files kept beside the return. Each kept file
			// must pass Attachment's readability check, and its exception is not caught here.
			document.getAttachments().clear();
			for (File kept : DefaultFileSaver.keptAttachments(file)) {
				document.getAttachments().add(new Attachment(kept));
			}
		}
		return true;
	}

	/** Saves the return to its file (a new return: to a file the user chooses). */
	public boolean save(TaxDocument document) {
		File file = document.getFile();
		// A previous-period file is never overwritten. Saving it asks for a new file of the
		// current type, with the export file proposed.
		if (file == null || (previousType != null && previousType.matches(file.getName()))) {
			file = choose(fileType == null ? null : fileType.exportFile(document), false);
			if (file == null) {
				return false;
			}
		}
		return saveTo(document, file);
	}

	/** Saves the return to a file the user chooses ("save as"). */
	public boolean open(TaxDocument document) {
		// The user is always asked. The proposal is the return's current file, else its export
		// file; cancelling gives false.
		File file = choose(document.getFile() != null ? document.getFile()
				: fileType == null ? null : fileType.exportFile(document), false);
		return file != null && saveTo(document, file);
	}

	private boolean saveTo(TaxDocument document, File file) {
		// The model is written to the file name plus ".tmp" and then moved over the file. For
		// example, "x" is written as "x.tmp", so a failed write never leaves a half-written return
		// in place.
		File tmp = new File(file.getPath() + ".tmp");
		try {
			write(document.getModel(), tmp);
			Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
			// Attachments are kept after the return is in place. If this step fails, the new
			// return stays written but false is returned.
			DefaultFileSaver.keepAttachments(document.getAttachments(), file);
		} catch (IOException e) {
			LOG.error("Steuererklärung nicht gespeichert: " + file, e);
			// Removing the partial copy leaves the previous file as it was.
			tmp.delete();
			MessageBox.showError("_ProgramName", "_DateiNichtGespeichert", new Object[] { file.getPath() });
			return false;
		}
		// These are updated only after success, with both the changed and the dirty state cleared.
		document.setFile(file);
		document.getModel().clearChanged();
		document.getModel().setDirty(false);
		RecentFiles.getInstance().add(file);
		return true;
	}

	/** The return's XML from the encrypted tax file (program key). */
	public static InputStream read(File file) throws IOException {
		// On success the caller owns the returned stream and must close it.
		InputStream in = new BufferedInputStream(new FileInputStream(file));
		try {
			return new DecryptedInputStream(in, new CipherKey());
		} catch (java.security.GeneralSecurityException e) {
			in.close();
			// Cipher failures become IOExceptions, so callers handle a single kind of failure.
			// Either way the file stream is closed before the exception leaves.
			throw new IOException("cannot decrypt " + file, e);
		} catch (IOException | RuntimeException e) {
			in.close();
			throw e;
		}
	}

	/** Writes the return's XML into the encrypted tax file (program key). */
	public static void write(ElementContainer model, File file) throws IOException {
		// Opening the file empties it at once. Through saveTo this is the ".tmp" file, so the real
		// return is untouched until the move.
		OutputStream out = new BufferedOutputStream(new FileOutputStream(file));
		try {
			out = new EncryptedOutputStream(out, new CipherKey());
		} catch (java.security.GeneralSecurityException e) {
			out.close();
			throw new IOException("cannot encrypt " + file, e);
		}
		try {
			model.writeXml(out);
		} finally {
			// The stream is closed in finally, even when writing the XML fails.
			out.close();
		}
	}

	/** Whether the return's file is a readable return of the program's (or the previous period's) type. */
	public boolean check(TaxDocument document) {
		File file = document.getFile();
		if (file == null || !file.isFile()) {
			return false;
		}
		// The current type is recognised by its extension, ignoring case; the previous type by its
		// own matches.
		boolean typeOk = (fileType != null && file.getName().toLowerCase().endsWith("." + fileType.fileExtension().toLowerCase()))
				|| (previousType != null && previousType.matches(file.getName()));
		if (!typeOk) {
			return false;
		}
		try {
			InputStream in = read(file);
			try {
				// Parsing only proves that the decrypted content is well-formed XML; no model is
				// touched.
				DefaultFileSaver.xmlFactory().newDocumentBuilder().parse(in);
			} finally {
				in.close();
			}
			return true;
		} catch (Exception e) {
			// Any failure simply means "not a readable return", and no message is shown.
			return false;
		}
	}

	/** Whether returns can be imported: the document settings are valid. */
	public boolean canImport() {
		// Without settings, import is always allowed.
		return settings == null || settings.isValid();
	}

	/** Removes the temporary files an interrupted save left in the save directory. */
	public void cleanUp() {
		File dir = fileType == null ? null : fileType.saveDirectory();
		File[] files = dir == null ? null : dir.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			// Every name ending in ".tmp" in the save directory is deleted, not only those left by
			// saveTo.
			if (files[i].getName().endsWith(".tmp")) {
				files[i].delete();
			}
		}
	}

	private File choose(File proposal, boolean forOpening) {
		JFileChooser chooser = new JFileChooser(fileType == null ? null : fileType.saveDirectory());
		if (fileType != null) {
			chooser.setFileFilter(new FileNameExtensionFilter(fileType.fileTypeDescription(), fileType.fileExtension()));
		}
		// The previous period's files are offered only for opening, never for saving.
		if (forOpening && previousType != null) {
			chooser.addChoosableFileFilter(new FileNameExtensionFilter(
					Messages.getInstance().getString(previousType.getDescriptionKey()), previousType.getExtension()));
		}
		if (proposal != null) {
			chooser.setSelectedFile(proposal);
		}
		int answer = forOpening ? chooser.showOpenDialog(null) : chooser.showSaveDialog(null);
		if (answer != JFileChooser.APPROVE_OPTION) {
			return null;
		}
		File file = chooser.getSelectedFile();
		// When saving, a name without the extension gets it added. For example, "meier" becomes
		// "meier." plus the extension.
		if (!forOpening && fileType != null && !file.getName().toLowerCase().endsWith("." + fileType.fileExtension())) {
			file = new File(file.getPath() + "." + fileType.fileExtension());
		}
		return file;
	}

	// ------------------------------------------------------------------ autosave

	private File autosaveDirectory() {
		// Without a file type, the copies go below the user's home directory.
		File base = fileType != null ? fileType.saveDirectory() : new File(System.getProperty("user.home"));
		return new File(base, ".autosave");
	}

	private File autosaveFile(TaxDocument document) {
		// An unsaved return is named by its identity hash, e.g. "neu-12345678.autosave", which
		// holds only while that object lives. Two returns with the same file name share one copy.
		String name = document.getFile() != null ? document.getFile().getName() : "neu-" + System.identityHashCode(document);
		return new File(autosaveDirectory(), name + ".autosave");
	}

	/** Writes the autosaved copy of the return now. */
	public void writeAutosave(TaxDocument document) {
		if (document == null || document.getModel() == null) {
			return;
		}
		File file = autosaveFile(document);
		try {
			// This creates the ".autosave" folder on first use.
			file.getParentFile().mkdirs();
			write(document.getModel(), file);
			// The ".path" file holds the return's absolute path, or is empty for a new return.
			// findAutosave reads it to know where a restored copy belongs.
			String path = document.getFile() == null ? "" : document.getFile().getAbsolutePath();
			Files.write(new File(file.getPath() + ".path").toPath(), path.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			// A failed autosave is only logged; the user is not told.
			LOG.warn("Automatische Sicherung nicht geschrieben: " + file, e);
		}
	}

	/** Autosaves the return every few minutes while it has unsaved changes. */
	public void startAutosave(final TaxDocument document) {
		if (document == null) {
			return;
		}
		// Any timer the return already has is stopped, so a restart never leaves two timers
		// running.
		stopTimer(document);
		// The interval is at least one minute and 5 by default; for example, 5 gives 300000 ms.
		int minutes = Math.max(1, Settings.getInstance().getInt(AUTOSAVE_MINUTES, 5));
		Timer timer = new Timer(minutes * 60000, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The Swing timer fires on the event thread, and a copy is written only while
				// there are unsaved changes.
				if (document.getModel() != null && document.getModel().hasChanged()) {
					writeAutosave(document);
				}
			}
		});
		synchronized (TIMERS) {
			TIMERS.put(document, timer);
		}
		timer.start();
	}

	/** Stops autosaving the return and removes its autosaved copy. */
	public void stopAutosave(TaxDocument document) {
		if (document == null) {
			return;
		}
		// The timer is stopped first, so it cannot write the copy again after it is deleted.
		stopTimer(document);
		File file = autosaveFile(document);
		file.delete();
		new File(file.getPath() + ".path").delete();
	}

	private static void stopTimer(TaxDocument document) {
		Timer timer;
		synchronized (TIMERS) {
			// The timer is removed under the lock but stopped outside it.
			timer = TIMERS.remove(document);
		}
		if (timer != null) {
			timer.stop();
		}
	}

	/** Deletes the autosaved copies older than the given number of days. */
	public void deleteOldAutosaves(int days) {
		// 24L makes the product a long. For example, 30 days is 2592000000 ms, which does not fit
		// in an int. Every file in the folder older than the limit is deleted, ".path" files
		// included.
		long limit = System.currentTimeMillis() - days * 24L * 3600L * 1000L;
		File[] files = autosaveDirectory().listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			if (files[i].lastModified() < limit) {
				files[i].delete();
			}
		}
	}

	/**
	 * Offers to restore the newest autosaved copy (left by a program that did not end normally).
	 * Null when there is none or the user declines (the copy is then deleted).
	 */
	public RestoreInfo findAutosave(Frame owner) {
		File[] files = autosaveDirectory().listFiles();
		File newest = null;
		for (int i = 0; files != null && i < files.length; i++) {
			// Only ".autosave" files count, and the newest by modification time is chosen.
			if (files[i].getName().endsWith(".autosave") && (newest == null || files[i].lastModified() > newest.lastModified())) {
				newest = files[i];
			}
		}
		if (newest == null) {
			return null;
		}
		File pathFile = new File(newest.getPath() + ".path");
		File original = null;
		try {
			// A missing or empty ".path" file means no original, so the restored return counts as
			// new.
			String path = pathFile.isFile() ? new String(Files.readAllBytes(pathFile.toPath()), StandardCharsets.UTF_8).trim() : "";
			original = path.length() > 0 ? new File(path) : null;
		} catch (IOException e) {
			original = null;
		}
		int answer = JOptionPane.showConfirmDialog(owner,
				Messages.getInstance().getString("_AutosaveWiederherstellen"),
				Messages.getInstance().getString("_ProgramName"), JOptionPane.YES_NO_OPTION);
		if (answer != JOptionPane.YES_OPTION) {
			// Declining deletes this copy at once. Older copies stay until deleteOldAutosaves
			// removes them.
			newest.delete();
			pathFile.delete();
			return null;
		}
		return new RestoreInfo(original, newest);
	}
}
