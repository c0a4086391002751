package ch.talterio.jastine.xml;

import ch.talterio.jastine.persistence.file.DefaultFileSaver;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.validation.Schema;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Reads the XML of a tax return (the tax model's data, root with the element StEDaten) and checks
 * it (program 002).
 */
public class DocumentReader {

	public Document read(byte[] data) throws Exception {
		return read(new ByteArrayInputStream(data));
	}

	public Document read(InputStream in) throws Exception {
		DocumentBuilderFactory dbf = DefaultFileSaver.xmlFactory();
		// DTD validation is off because the schema check in validate is separate. Namespace
		// awareness lets the schema see qualified elements.
		dbf.setValidating(false);
		dbf.setNamespaceAware(true);
		return dbf.newDocumentBuilder().parse(in);
	}

	/**
	 * Checks the document against the schema; without a schema, that its root holds the tax data
	 * (StEDaten).
	 */
	public boolean validate(Document doc, Schema schema) throws InvalidDocumentException {
		// With a schema, only its verdict counts: any failure throws InvalidDocumentException and
		// never returns false.
		if (schema != null) {
			try {
				schema.newValidator().validate(new DOMSource(doc));
				return true;
			} catch (Exception e) {
				throw new InvalidDocumentException("invalid tax return", e);
			}
		}
		if (doc.getDocumentElement() == null) {
			return false;
		}
		// Only direct children of the root are searched; a StEDaten element deeper down gives
		// false.
		for (Node n = doc.getDocumentElement().getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE && "StEDaten".equals(n.getNodeName())) {
				return true;
			}
		}
		return false;
	}
}
