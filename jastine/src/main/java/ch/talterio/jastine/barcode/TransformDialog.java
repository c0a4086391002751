package ch.talterio.jastine.barcode;

import ch.talterio.jfw.Dialogs;

import javax.xml.transform.ErrorListener;
import javax.xml.transform.TransformerException;

import org.apache.log4j.Logger;

/**
 * Reports the problems of the barcode stylesheet transformation: warnings are logged, errors shown
 * to the user and the transformation stopped.
 */
public class TransformDialog implements ErrorListener {

	private static final Logger logger = Logger.getLogger("jastine.barcode.TransformDialog");

	@Override
	public void warning(TransformerException exception) {
		logger.warn("Barcode transformation: " + exception.getMessageAndLocation());
	}

	@Override
	public void error(TransformerException exception) throws TransformerException {
		// Plain errors are handled like fatal ones: logged, shown to the user and rethrown.
		fatalError(exception);
	}

	@Override
	public void fatalError(TransformerException exception) throws TransformerException {
		logger.error("Barcode transformation failed", exception);
		Dialogs.showError("Fehler im 2DBarcode", "{0}", new String[] { exception.getMessageAndLocation() });
		// Rethrowing is what stops the transformation. If this returned instead, the processor
		// could go on.
		throw exception;
	}
}
