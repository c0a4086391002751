/*
 * Signals a tax file that may not be written: DefaultFileSaver.save throws it when the target
 * exists but cannot be written, before writing anything.
 */
package ch.talterio.jastine.persistence.file;

import ch.talterio.jastine.persistence.JstCauseException;

/**
 * The file may not be written.
 */
public class FileReadOnlyException extends JstCauseException {

	private static final long serialVersionUID = 1L;

	public FileReadOnlyException(String message) {
		super(message);
	}

	public FileReadOnlyException(String message, Throwable cause) {
		super(message, cause);
	}
}
