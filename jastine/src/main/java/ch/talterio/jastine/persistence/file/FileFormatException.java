package ch.talterio.jastine.persistence.file;

import ch.talterio.jastine.persistence.JstCauseException;

/**
 * The file is not a tax file of this program.
 */
public class FileFormatException extends JstCauseException {

	private static final long serialVersionUID = 1L;

	/**
	 * For format checks that find the content wrong without an underlying exception.
	 */
	public FileFormatException(String message) {
		super(message);
	}

	public FileFormatException(String message, Throwable cause) {
		super(message, cause);
	}
}
