package ch.talterio.jastine.persistence.document;

import ch.talterio.jastine.element.ElementContainer;

import java.io.File;

/**
 * A tax return with the file it is stored in (null while untitled) and its tax model; the
 * attachments of the return belong to it.
 */
public class AttachmentContext {

	private File file;
	private ElementContainer taxModel;

	public AttachmentContext(File file, ElementContainer taxModel) {
		this.file = file;
		this.taxModel = taxModel;
	}

	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
	}

	/** The tax model of the return, or null once discarded. */
	public ElementContainer getTaxModel() {
		return taxModel;
	}

	protected void setTaxModel(ElementContainer taxModel) {
		this.taxModel = taxModel;
	}
}
