package ch.talterio.xml.sort;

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
 * Sorts the rows of a table in a tax file's XML ({@code <Table ID="..."><Row Sort="n">} with
 * {@code <DataElement ID Value>}): by the values of their fields in field order, then numbers the
 * rows' Sort attribute anew.
 */
public class TableSorter {

	public Document sortTable(String tableName, Document document) throws TransformerException {
		NodeList tables = document.getElementsByTagName("Table");
		for (int t = 0; t < tables.getLength(); t++) {
			Element table = (Element) tables.item(t);
			if (!tableName.equals(table.getAttribute("ID"))) {
				continue;
			}
			List<Element> rows = new ArrayList<Element>();
			for (Node n = table.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element && "Row".equals(((Element) n).getTagName())) {
					rows.add((Element) n);
				}
			}
			Collections.sort(rows, new Comparator<Element>() {
				public int compare(Element a, Element b) {
					return key(a).compareToIgnoreCase(key(b));
				}
			});
			for (int i = 0; i < rows.size(); i++) {
				rows.get(i).setAttribute("Sort", String.valueOf(i + 1));
				table.appendChild(rows.get(i));
			}
		}
		return document;
	}

	private static String key(Element row) {
		StringBuilder key = new StringBuilder();
		NodeList fields = row.getElementsByTagName("DataElement");
		for (int i = 0; i < fields.getLength(); i++) {
			key.append(((Element) fields.item(i)).getAttribute("Value")).append('\u0000');
		}
		return key.toString();
	}
}
