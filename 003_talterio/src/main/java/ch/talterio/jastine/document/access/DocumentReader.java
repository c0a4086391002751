package ch.talterio.jastine.document.access;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.w3c.dom.Document;

import ch.talterio.jastine.data.record.AppContext;
import ch.talterio.jastine.document.DocumentException;
import ch.talterio.jastine.document.DocumentProcessor;
import ch.talterio.jastine.persistence.lock.FileLockedException;
import ch.talterio.jfw.io.DecryptedInputStream;
import ch.talterio.jfw.security.CipherKey;

/**
 * Reads the XML of a record's tax file (the program's encrypted format, as RecordController writes it) into
 * a DOM document, without loading it into a model. A file another program holds gives a
 * {@link FileLockedException}.
 */
public class DocumentReader {

	public Document read(AppContext record) throws IOException, DocumentException {
		// A record without a file is parsed from its in-memory content, with no decryption.
		if (record.getFile() == null) {
			return new DocumentProcessor().load(record.getContent());
		}
		FileInputStream file;
		try {
			file = new FileInputStream(record.getFile());
		} catch (FileNotFoundException e) {
			// an existing file that cannot be opened is held by another program
			if (record.getFile().isFile()) {
				throw new FileLockedException(record.getFile(), e);
			}
			throw e;
		}
		InputStream in;
		try {
			in = new DecryptedInputStream(file, new CipherKey());
		} catch (java.security.GeneralSecurityException e) {
			// Closes the file stream itself, because no decrypting stream exists yet to close it.
			file.close();
			throw new IOException("Datei nicht entschlüsselbar: " + record.getFile(), e);
		}
		// The stream is closed even when parsing fails with a DocumentException.
		try {
			return new DocumentProcessor().load(in);
		} finally {
			in.close();
		}
	}
}
