package ch.talterio.jastine.persistence.file;

import ch.talterio.jastine.persistence.JstCauseException;

/**
 * This program holds the lock of the file in another place.
 */
public class StreamBusyException extends JstCauseException {

	private static final long serialVersionUID = 1L;

	public StreamBusyException(String message) {
		super(message);
	}
}
