package ch.talterio.jastine.persistence;

import ch.talterio.jastine.element.ElementContainer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * Writes a tax model (program 002's element view) into an XML document (the tax file's XML), e.g.
 * as the data of the barcode.
 */
public class TaxModelDocumentWriter {

	public Document createDocument(ElementContainer container) throws PersistenceException {
		try {
			// The model is written to memory and parsed back, giving a DOM with no tie to the
			// container.
			ByteArrayOutputStream xml = new ByteArrayOutputStream();
			container.writeXml(xml);
			return DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(xml.toByteArray()));
		} catch (Exception e) {
			// Write and parse failures alike end up here, with the original kept as cause.
			throw new PersistenceException("tax model could not be written", e);
		}
	}
}
