package ch.talterio.datamodel.xml;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Puts the rows of a table in a saved tax model document (Table ID=... with Row Sort=n) in the
 * order of their sort position.
 */
public class TableSortTransformer {

	/**
	 * @param tableId the table's ID
	 * @param document the tax model document; it is changed and returned
	 */
	public Document sortTable(String tableId, Document document) throws TransformerException {
		NodeList tables = document.getElementsByTagName("Table");
		for (int t = 0; t < tables.getLength(); t++) {
			Element table = (Element) tables.item(t);
			if (!tableId.equals(table.getAttribute("ID"))) {
				continue;
			}
			List<Element> rows = new ArrayList<Element>();
			for (Node n = table.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element && "Row".equals(n.getNodeName())) {
					rows.add((Element) n);
				}
			}
			try {
				Collections.sort(rows, new Comparator<Element>() {
					@Override
					public int compare(Element a, Element b) {
						return Integer.compare(Integer.parseInt(a.getAttribute("Sort")), Integer.parseInt(b.getAttribute("Sort")));
					}
				});
			} catch (NumberFormatException e) {
				throw new TransformerException("Row without sort position in table " + tableId, e);
			}
			for (Element row : rows) {
				table.removeChild(row);
				table.appendChild(row);
			}
		}
		return document;
	}
}
