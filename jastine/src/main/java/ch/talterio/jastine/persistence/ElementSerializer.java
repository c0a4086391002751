package ch.talterio.jastine.persistence;

import ch.talterio.jastine.element.ContainerElement;
import ch.talterio.jastine.element.ElementContainer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads a tax file's XML (root {@code StE} with the attribute {@code Jahr} and the data in
 * {@code StEDaten}, as the tax model writes it) into a model of program 002's element view.
 */
public class ElementSerializer {

	/** The tax year of the document (attribute Jahr of its root). */
	public int readTaxYear(Document document) throws PersistenceException {
		Element root = document.getDocumentElement();
		try {
			// Surrounding blanks are ignored. An empty or missing Jahr becomes a
			// PersistenceException.
			return Integer.parseInt(root.getAttribute("Jahr").trim());
		} catch (NumberFormatException e) {
			throw new PersistenceException("no tax year in document", e);
		}
	}

	/** Whether the document is a tax file: root StE with a data part StEDaten. */
	public boolean isStructureCompatible(Document document, ElementContainer container) throws PersistenceException {
		Element root = document.getDocumentElement();
		// getElementsByTagName searches all descendants, so StEDaten need not be a direct child.
		return root != null && "StE".equals(root.getNodeName()) && root.getElementsByTagName("StEDaten").getLength() > 0;
	}

	/** Whether the document is a tax file of the model's tax year. */
	public boolean isDocumentCompatible(Document document, ElementContainer container) throws PersistenceException {
		// The year is read only after the structure check passes, so a foreign document gives
		// false instead of throwing.
		return isStructureCompatible(document, container) && readTaxYear(document) == container.getTaxYear();
	}

	/**
	 * Fills the model (the container, a model root) with the data of the document; a document of
	 * another year (checked by the caller, e.g. a migrator) is read as one of the model's year.
	 */
	public void deserialize(Node document, ContainerElement container) throws PersistenceException {
		try {
			// The copy keeps the caller's document and its Jahr unchanged.
			Node copy = document.cloneNode(true);
			Element root = copy instanceof Document ? ((Document) copy).getDocumentElement() : (Element) copy;
			// Rewriting Jahr lets readXml accept another year's data as the model's year.
			root.setAttribute("Jahr", String.valueOf(((ElementContainer) container).getTaxYear()));
			ByteArrayOutputStream xml = new ByteArrayOutputStream();
			// Both a Document and a single element serialise, since the copy goes to the
			// transformer as it is.
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(copy), new StreamResult(xml));
			((ElementContainer) container).readXml(new ByteArrayInputStream(xml.toByteArray()));
		} catch (Exception e) {
			throw new PersistenceException("tax model could not be read", e);
		}
	}
}
