package ch.talterio.jastine.data.recent;

import ch.talterio.jastine.persistence.document.TaxDocument;

import java.io.File;

/**
 * A tax return to be read from a file offered on the start panel; without a licence it is opened
 * in the standard edition.
 */
public class AttachmentContext extends TaxDocument {

	public AttachmentContext(File file, boolean licensed) {
		// The superclass takes the opposite flag: true there means standard edition, that is, no
		// licence.
		super(!licensed);
		setFile(file);
	}
}
