package ch.talterio.jastine.core.document;

import ch.talterio.jastine.persistence.document.DocumentManager;
import ch.talterio.jastine.persistence.document.TaxDocument;
import ch.talterio.jastine.pub.gr.jur.Licensing;
import ch.talterio.jastine.pub.gr.jur.persistence.FileExport;

import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * Saves a return (its tax model's XML, encrypted as the program's tax files) to its file for a file type, under the program's licence:
 * nothing is saved while the licence is not in force (program 002's import of several clients).
 */
public class DocumentSaver {

	private static final Logger LOG = Logger.getLogger(DocumentSaver.class);

	private final FileExport fileType;
	private final Licensing.License license;

	public DocumentSaver(FileExport fileType, Licensing.License license) {
		this.fileType = fileType;
		this.license = license;
	}

	/** Whether the return was written to its file. */
	public boolean save(TaxDocument document) {
		try {
			// The value is not used: the call serves as the licence test. Any exception counts as
			// a licence not in force, and nothing is written.
			license.getMaxDocuments();
		} catch (Exception e) {
			LOG.error("licence not in force, " + document.getFile() + " not saved: " + e.getMessage());
			return false;
		}
		// Without a file or a model there is nothing to write. This gives false, as a failed write
		// does.
		if (document.getFile() == null || document.getModel() == null) {
			return false;
		}
		try {
			DocumentManager.write(document.getModel(), document.getFile());
		} catch (IOException e) {
			LOG.error("cannot save " + document.getFile() + " (" + fileType.fileTypeDescription() + ")", e);
			return false;
		}
		// The return is marked unchanged only after a successful write, so after a failure it
		// keeps its changed state.
		document.setChanged(false);
		return true;
	}
}
