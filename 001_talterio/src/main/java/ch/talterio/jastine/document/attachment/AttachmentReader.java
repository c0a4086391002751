package ch.talterio.jastine.document.attachment;

import ch.talterio.jastine.document.DocumentProcessor;
import ch.talterio.jastine.persistence.file.FileHandle;
import ch.talterio.jfw.io.DecryptedInputStream;
import ch.talterio.jfw.security.CipherKey;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.InputStream;

import org.w3c.dom.Document;

/**
 * Reads the XML document of a tax file, decrypted with the return's password key (else the
 * program's key), as the file format writes it (persistence.file.DefaultFileSaver).
 */
public class AttachmentReader {

	public Document read(FileHandle holder) throws Exception {
		// Without a password key a new default CipherKey is used.
		CipherKey key = holder.getPasswordKey() != null ? holder.getPasswordKey() : new CipherKey();
		InputStream in = new DecryptedInputStream(new BufferedInputStream(new FileInputStream(holder.getFile())), key);
		// The stream is closed in finally, so it is also closed when parsing throws.
		try {
			return new DocumentProcessor().load(in);
		} finally {
			in.close();
		}
	}
}
