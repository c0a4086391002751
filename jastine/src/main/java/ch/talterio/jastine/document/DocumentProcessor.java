package ch.talterio.jastine.document;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.dom.DOMSource;
import javax.xml.validation.Schema;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Reads the XML of a tax return (the data of a tax file) into a DOM document and checks it against the
 * program's schema.
 */
public class DocumentProcessor {

	/** The XML document of a tax model (its save format, as SaveContext writes it). */
	public Document createDocument(ch.talterio.jastine.model.AutosaveListener taxModel) throws Exception {
		// Uses a new SaveContext each time; its TaxException passes out unwrapped.
		return new SaveContext().createDocument(taxModel);
	}

	/** Parses the XML (namespace-aware, no DTD validation). */
	public Document load(byte[] xml) throws DocumentException {
		// Null is reported as a DocumentException rather than failing inside the parser.
		if (xml == null) {
			throw new DocumentException("no data");
		}
		return load(new ByteArrayInputStream(xml));
	}

	public Document load(InputStream xml) throws DocumentException {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setValidating(false);
			factory.setNamespaceAware(true);
			// External entities, external DTDs and XInclude are switched off, so parsing a return
			// reads nothing beyond the given input.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			factory.setXIncludeAware(false);
			factory.setExpandEntityReferences(false);
			return factory.newDocumentBuilder().parse(xml);
		} catch (ParserConfigurationException | SAXException | IOException e) {
			throw new DocumentException("XML not readable", e);
		}
	}

	/**
	 * Checks the document against the schema.
	 *
	 * @return true when it conforms (or when the program has no schema: then well-formed is all there is to
	 *         check), false when the schema rejects it
	 * @throws ValidationException when the check itself fails
	 */
	public boolean validate(Document doc, Schema schema) throws ValidationException {
		// A null document never conforms.
		if (doc == null) {
			return false;
		}
		// Without a schema, having been parsed by load is the whole check.
		if (schema == null) {
			return true;
		}
		try {
			schema.newValidator().validate(new DOMSource(doc));
			return true;
		} catch (SAXException e) {
			return false;
		} catch (IOException e) {
			throw new ValidationException("validation failed", e);
		}
	}
}
