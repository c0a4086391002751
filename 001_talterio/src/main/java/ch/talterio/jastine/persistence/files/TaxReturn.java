package ch.talterio.jastine.persistence.files;

import ch.talterio.jastine.TaxManager;
import ch.talterio.jastine.model.TaxDocument;
import ch.talterio.jastine.persistence.file.FileHandle;

import java.io.File;

/**
 * A tax return of gr.nat: its document (the tax model) and its tax file, as the framework's file
 * handle (save, save as, autosave and open work on it).
 */
public class TaxReturn extends FileHandle {

	private final boolean wealthyPerson;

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

	/** A return with a file is one on disk (it is opened, not chosen); without a file it is new. */
	@Override
	public void setFile(File file) {
		super.setFile(file);
		setNew(file == null);
	}

	public void setPath(String path) {
		setFile(new File(path));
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
