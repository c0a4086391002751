package ch.talterio.jastine.xml.io;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A tax file opened for reading its XML (program 002's files hold the tax model's XML); closed
 * with {@link #close()}.
 */
public class AttachmentContext {

	private final File file;
	private InputStream in;

	/** @param readOnly the file is only read (the only mode this context supports) */
	public AttachmentContext(File file, boolean readOnly) throws IOException {
		// Writing is refused before any field is set, so no stream is opened.
		if (!readOnly) {
			throw new IOException("only read access: " + file);
		}
		this.file = file;
		this.in = ch.talterio.jastine.persistence.document.DocumentManager.read(file);
	}

	public File getFile() {
		return file;
	}

	/**
	 * Null after close().
	 */
	public InputStream getInputStream() {
		return in;
	}

	public void close() {
		// Repeated close is harmless: the stream is dropped after the first call.
		if (in != null) {
			try {
				in.close();
			} catch (IOException e) {
				// already unusable
			}
			in = null;
		}
	}
}
