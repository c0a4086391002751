package ch.talterio.jastine.pdftax.conftool;

/**
 * PdfTax failed while running a configuration.
 */
public class JstPdfTaxExecutionException extends Exception {

	/**
	 * The cause holds the underlying failure, which is logged before this is thrown.
	 */
	public JstPdfTaxExecutionException(String message, Throwable cause) {
		super(message, cause);
	}
}
