package ch.talterio.jastine.document;

import ch.talterio.jastine.model.AbstractTaxModelXml;
import ch.talterio.jastine.model.AutosaveListener;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * The default document provider: the tax model's document is its saved XML (the form a tax file
 * holds), read back as DOM.
 */
public class SaveContext implements DocumentProvider {

	@Override
	public Document createDocument(AutosaveListener taxModel) throws TaxException {
		try {
			// The model writes its save XML into memory and it is parsed back, so the DOM matches
			// what a tax file holds.
			ByteArrayOutputStream xml = new ByteArrayOutputStream();
			((AbstractTaxModelXml) taxModel).writeXml(xml);
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			return factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml.toByteArray()));
		} catch (Exception e) {
			// Any failure, including a model that is not an AbstractTaxModelXml, becomes a
			// TaxException with the cause kept.
			throw new TaxException("Cannot create the document of the tax model", e);
		}
	}
}
