package ch.talterio.jastine.persistence;

/**
 * A tax model could not be written to or read from its Xml document.
 */
public class SerializationException extends JstCauseException {

	private static final long serialVersionUID = 1L;

	/**
	 * Not a PersistenceException, so a catch of that type does not catch it.
	 */
	public SerializationException(String message) {
		super(message);
	}

	public SerializationException(String message, Throwable cause) {
		super(message, cause);
	}
}
