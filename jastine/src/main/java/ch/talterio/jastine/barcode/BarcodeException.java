package ch.talterio.jastine.barcode;

/**
 * A barcode message that cannot be converted (charset, compression).
 */
public class BarcodeException extends Exception {

	/**
	 * Checked, so callers must catch or declare it.
	 */
	public BarcodeException(String message) {
		super(message);
	}

	public BarcodeException(String message, Throwable cause) {
		super(message, cause);
	}
}
