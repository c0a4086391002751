package ch.talterio.jastine.pub.gr.jur.persistence;

import ch.talterio.jastine.element.ElementContainer;
import ch.talterio.jastine.persistence.PersistenceException;
import ch.talterio.xml.sort.TableSorter;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;

/**
 * Creates the document and sorts its securities tables (WV and WC).
 *
 */
public class TableSortingDocument extends ch.talterio.jastine.persistence.TaxModelDocumentWriter {
	@Override
	public Document createDocument(ElementContainer container) throws PersistenceException {
		// The document is built first; sorting works only on the finished DOM.
		Document doc = super.createDocument(container);
		
		// sort the WV table first, then the WC table
		TableSorter sorter = new TableSorter();
		try {
			// WV is sorted before WC, and each sort works on the result of the one before. A
			// TransformerException is wrapped unchecked, so it bypasses PersistenceException
			// handling.
			Document sorted = sorter.sortTable("WV0_TblWertschriften", doc);
			return sorter.sortTable("WC0_TblWertschriften", sorted);
		} catch (TransformerException e) {
			throw new RuntimeException("Fehler beim Sortieren der WV Tabellen für den Brcode.", e);
		}
	}
}
