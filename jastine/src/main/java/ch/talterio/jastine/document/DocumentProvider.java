package ch.talterio.jastine.document;

import ch.talterio.jastine.model.AutosaveListener;

import org.w3c.dom.Document;

/** Makes the XML document of a tax model (the input of the barcode stylesheets). */
public interface DocumentProvider {

	/**
	 * Implementations report failures as TaxException; SaveContext wraps every exception this way.
	 */
	Document createDocument(AutosaveListener taxModel) throws TaxException;
}
