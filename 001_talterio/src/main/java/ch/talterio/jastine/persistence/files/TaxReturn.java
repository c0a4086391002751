package ch.talterio.jastine.persistence.files;

import ch.talterio.jastine.TaxManager;
import ch.talterio.jastine.model.TaxDocument;
import ch.talterio.jastine.persistence.file.AttachmentHolder;

import java.io.File;

/**
 * A tax return of gr.nat: its document (the tax model) and its tax file, as the framework's file
 * handle (save, save as, autosave and open work on it).
 */
public class TaxReturn extends AttachmentHolder {

	private final boolean wealthyPerson;
	private File restoredData;

	/** A new return (no file yet) for a person with or without wealth. */
	public TaxReturn(boolean wealthyPerson) {
		super();
		this.wealthyPerson = wealthyPerson;
	}

	/** A new return of the same kind as the current one. */
	public TaxReturn(TaxReturn current) {
		this(current.isWealthyPerson());
	}

	public boolean isWealthyPerson() {
		return wealthyPerson;
	}

	/** Gives the return a new document made by the factory (TaxManager creates gr.nat's model). */
	public void setModel(TaxManager factory) {
		setDocument(factory.createTaxModel());
	}

	@Override
	public TaxDocument getDocument() {
		return (TaxDocument) super.getDocument();
	}

	/** The autosaved copy whose data this return takes over (restore of an autosave). */
	public void setRestoredData(File data) {
		restoredData = data;
	}

	public File getRestoredData() {
		return restoredData;
	}

	/** A null path leaves the return without file (the file is then chosen when it is opened). */
	public void setPath(String path) {
		setFile(path == null ? null : new File(path));
	}

	/**
	 * The return of this year for a document read from last year's file: the same document without
	 * file, so that it is saved as a new file of this year.
	 */
	public TaxReturn convertFromPreviousYear() {
		TaxReturn converted = new TaxReturn(wealthyPerson);
		converted.setDocument(getDocument());
		converted.setPasswordKey(getPasswordKey());
		return converted;
	}
}
