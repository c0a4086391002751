package ch.talterio.jastine.pdftax.conftool;

/**
 * A PdfTax configuration that cannot be executed (missing or wrong entries).
 */
public class JstConfException extends Exception {

	/**
	 * Carries only a message; it is thrown before PdfTax is started.
	 */
	public JstConfException(String message) {
		super(message);
	}
}
