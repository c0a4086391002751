package ch.talterio.jastine.persistence.files;

import ch.talterio.jastine.core.error.LicenseErrorHandler;
import ch.talterio.jastine.persistence.JstCauseException;
import ch.talterio.jastine.persistence.TaxModelSerializer;
import ch.talterio.jastine.persistence.file.AutosaveEntry;
import ch.talterio.jastine.persistence.file.FileHandle;
import ch.talterio.jastine.persistence.file.FilePersistenceSubSystem;
import ch.talterio.jastine.persistence.file.FileStorage;
import ch.talterio.jastine.persistence.file.LastUsedFileProvider;
import ch.talterio.jastine.pub.gr.nat.Configuration;
import ch.talterio.jastine.pub.gr.nat.LicenseMonitor;
import ch.talterio.jfw.Localization;
import ch.talterio.jfw.gui.ExtensionFileFilter;

import java.awt.Frame;
import java.io.File;

import org.apache.log4j.Logger;

/**
 * gr.nat's file operations on tax returns: the framework's file persistence (open with autosave
 * restore offer, save, save as, autosave) with the program's file type (name and extension).
 */
public class FileManager extends FilePersistenceSubSystem {

	private static final Logger LOG = Logger.getLogger(FileManager.class);

	private final Configuration configuration;

	public FileManager() {
		super();
		this.configuration = null;
		// Set after the superclass constructor, replacing the framework's provider with one kept
		// in the program's settings.
		setLastUsedFileProvider(lastUsedFiles());
	}

	public FileManager(FileStorage fileType) {
		this(fileType, null, null, null);
	}

	public FileManager(FileStorage fileType, Configuration configuration) {
		this(fileType, null, configuration, null);
	}

	public FileManager(FileStorage fileType, TaxModelSerializer serializer, Configuration configuration) {
		this(fileType, serializer, configuration, null);
	}

	/** The serializer reads the tax files; the filter also offers files of another type (last year's). */
	public FileManager(FileStorage fileType, TaxModelSerializer serializer, Configuration configuration,
			ExtensionFileFilter otherFiles) {
		super(fileType, serializer, null, otherFiles);
		this.configuration = configuration;
		setLastUsedFileProvider(lastUsedFiles());
	}

	/** The recently used returns, kept in the program's settings (the framework's default has no store). */
	private static LastUsedFileProvider lastUsedFiles() {
		return LastUsedFileProvider.createProvider(Localization.getInstance().getProperties(), null);
	}

	/**
	 * Opens the return's file (chosen when it has none), offering its autosave if there is one. A
	 * return with a file is one on disk (it is opened, not chosen); saving keeps a new return new
	 * until its file is written.
	 */
	public boolean open(TaxReturn form) {
		// A return without a file is new, while one with a file was opened from disk.
		form.setNew(form.getFile() == null);
		// When the restore offer returns false, the open ends before the file is added to the
		// recent files.
		if (!offerAutosaveRestore(form)) {
			return false;
		}
		ch.talterio.jastine.persistence.document.RecentFiles.getInstance().add(form.getFile());
		return true;
	}

	/**
	 * Saves the return; a new one needs a free return of the licence and counts as created once it
	 * is saved (save as of a new return comes here too).
	 */
	@Override
	public boolean save(FileHandle fileHandle) {
		// A new return, or an imported one allowed to create its target file, counts as created.
		boolean created = fileHandle.isNew()
				|| fileHandle instanceof ch.talterio.jastine.persistence.file.AttachmentHolder
						&& ((ch.talterio.jastine.persistence.file.AttachmentHolder) fileHandle).isAllowCreate();
		// The handler exists only for created returns, and it is used only under the same
		// condition.
		LicenseErrorHandler licence = created ? new LicenseErrorHandler(getStorage(), LicenseMonitor.getInstance()) : null;
		// The licence is checked before writing, so no file is written when it has no free return
		// left.
		if (created && !licence.checkLicense()) {
			return false;
		}
		if (!super.save(fileHandle)) {
			return false;
		}
		// Counted only after a successful save, so a failed save uses up no return of the licence.
		if (created) {
			licence.countCreated();
		}
		ch.talterio.jastine.persistence.document.RecentFiles.getInstance().add(fileHandle.getFile());
		return true;
	}

	/** Saves the return under a new file name, leaving the return at its own file. */
	public boolean saveCopy(TaxReturn form) {
		return saveAs(form.copy());
	}

	/** A new return can be made only when the program's configuration is usable. */
	public boolean confirmNew() {
		// With no configuration, as with the no-argument constructor, new returns are always
		// allowed.
		return configuration == null || configuration.isValid();
	}

	/** Offers the autosaved returns; the chosen one, or null. */
	public AutosaveRecord findAutosave(Frame parent) {
		AutosaveEntry entry = showRestoreDialog(parent);
		if (entry == null) {
			return null;
		}
		// The autosave file is looked up through a temporary handle for the entry's file.
		return new AutosaveRecord(entry, getAutosaveFile(new FileHandle(entry.getFile())));
	}

	public void startAutosave(TaxReturn form) {
		if (form != null) {
			activateAutosave(form);
		}
	}

	public void stopAutosave(TaxReturn form) {
		if (form != null) {
			deactivateAutosave(form);
		}
	}

	/** Stops the autosave thread (e.g. while the start dialog is open). */
	public void cancelAutosave() {
		stopAutosave();
	}

	/**
	 * Makes the return a new one (no file) with a fresh document, filled from its restored
	 * autosave data when it has any.
	 */
	public void prepareNew(TaxReturn form) {
		// Only a return without a document gets a fresh model; an existing document is kept and
		// loaded into below.
		if (form.getDocument() == null) {
			form.setModel(ch.talterio.jastine.TaxManager.getInstance());
		}
		File data = form.getRestoredData();
		if (data != null) {
			// The file points at the autosaved copy only so the loader reads from it.
			form.setFile(data);
			try {
				getLockHandler().load(form, getFormat());
			} catch (JstCauseException e) {
				// A failed restore is only logged; the return goes on as a new one.
				LOG.error("Autosave " + data + " could not be restored", e);
			}
		}
		// Cleared after loading, even after a failure, so the return never stays tied to the
		// autosave copy.
		form.setFile(null);
	}
}
