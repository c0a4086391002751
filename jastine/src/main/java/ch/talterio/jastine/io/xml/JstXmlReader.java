package ch.talterio.jastine.io.xml;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;

import org.apache.log4j.Logger;

import ch.talterio.jfw.io.DecryptedInputStream;
import ch.talterio.jfw.security.CipherKey;

/**
 * Reads the XML of a tax file (decrypted with the program's key) for the {@link JstXmlParser}; the
 * stream is opened on the first read and released by {@link #close()}.
 */
public class JstXmlReader {

	/**
	 * Logger of this reader; a failed close is reported here, not thrown.
	 */
	static final Logger LOG = Logger.getLogger("jastine.io.xml.JstXmlReader");

	private final File file;
	private InputStream in = null;

	public JstXmlReader(File file) {
		this.file = file;
	}

	/**
	 * Opens the file on the first call and returns the same stream afterwards, so successive reads
	 * continue where the last one stopped; after close() it reopens from the start.
	 */
	InputStream open() throws IOException {
		if (in == null) {
			// a tax file is encrypted (the program's key), as RecordController writes it
			in = new BufferedInputStream(new FileInputStream(file));
			// The decrypting stream replaces the raw one in the field, so close() closes the outer
			// stream.
			try {
				in = new DecryptedInputStream(in, new CipherKey());
			} catch (GeneralSecurityException e) {
				throw new IOException("Not decryptable: " + file, e);
			}
		}
		return in;
	}

	File getFile() {
		return file;
	}

	public void close() {
		if (in != null) {
			try {
				in.close();
			} catch (IOException e) {
				// A failed close is only logged; the field is cleared either way, so open() starts
				// fresh.
				LOG.warn("Could not close " + file, e);
			}
			in = null;
		}
	}
}
