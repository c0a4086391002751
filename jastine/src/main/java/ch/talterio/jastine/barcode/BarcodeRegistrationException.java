package ch.talterio.jastine.barcode;

/** A barcode class that has no encoder, or an encoder that cannot encode the payload. */
public class BarcodeRegistrationException extends Exception {

	/**
	 * Exception is Serializable, hence the fixed serial version.
	 */
	private static final long serialVersionUID = 1L;

	public BarcodeRegistrationException(String message) {
		super(message);
	}

	public BarcodeRegistrationException(String message, Throwable cause) {
		super(message, cause);
	}
}
