package ch.talterio.common.xml;

import ch.talterio.jastine.element.ContainerElement;
import ch.talterio.jastine.elements.TableElement;
import ch.talterio.jastine.elements.TableRow;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Walks the data of a client file (DataElement, Table/Row) against the elements of a return and
 * reports each pair (program 002's import report): {@link #handle(Node, ContainerElement)} chooses
 * what is walked, {@link #report(String)} receives the lines.
 */
public abstract class AbstractNodeHandler {

	/**
	 * Lines accumulate over every call on this handler. getLines hands out this list itself, so
	 * callers see later additions.
	 */
	private final List<String> lines = new ArrayList<String>();

	public abstract void handle(Node formDataNode, ContainerElement se);

	/** The report lines collected so far. */
	public List<String> getLines() {
		return lines;
	}

	protected void report(String line) {
		lines.add(line);
	}

	/** The DataElements directly below the tax data (outside tables) and the field each goes to. */
	protected void handleElements(Node formDataNode, ContainerElement se, NodeFilter filter) {
		// getElementsByTagName also finds DataElements inside rows. Those are skipped here and
		// reported by handleLists with their row.
		for (Element e : elements(formDataNode, "DataElement")) {
			if (!"Row".equals(e.getParentNode().getNodeName()) && filter.accept(e, null)) {
				String id = e.getAttribute("ID");
				// With no return element (se null), every ID is reported as "(kein Feld)".
				report(id + "=" + e.getAttribute("Value") + (se != null && se.getElement(id) != null ? "" : " (kein Feld)"));
			}
		}
	}

	/** The rows of the tables and the row of the return's table each goes to. */
	protected void handleLists(Node formDataNode, ContainerElement se, NodeFilter filter) {
		for (Element table : elements(formDataNode, "Table")) {
			String id = table.getAttribute("ID");
			ContainerElement target = se == null ? null : se.getElement(id);
			int index = 0;
			for (Node row = table.getFirstChild(); row != null; row = row.getNextSibling()) {
				if (!"Row".equals(row.getNodeName())) {
					continue;
				}
				// A row gets a target only while the index is within the return table's rows.
				// Extra rows, or an ID that is not a table, get null and are reported as "(keine
				// Zeile)".
				TableRow ref = target instanceof TableElement && index < ((TableElement) target).getRowCount()
						? ((TableElement) target).getRowAt(index) : null;
				for (Node cell = row.getFirstChild(); cell != null; cell = cell.getNextSibling()) {
					// A filter must reject nodes that are not Elements, because the cast below
					// fails on text nodes between cells.
					if (filter.accept(cell, ref)) {
						report(id + "[" + index + "]." + ((Element) cell).getAttribute("ID") + "="
								+ ((Element) cell).getAttribute("Value") + (ref == null ? " (keine Zeile)" : ""));
					}
				}
				// Counts only Row nodes, so whitespace between rows does not shift the index.
				index++;
			}
		}
	}

	private static List<Element> elements(Node node, String tag) {
		List<Element> list = new ArrayList<Element>();
		// A node that is not an Element yields an empty list, so nothing is reported for it.
		if (node instanceof Element) {
			org.w3c.dom.NodeList nl = ((Element) node).getElementsByTagName(tag);
			for (int i = 0; i < nl.getLength(); i++) {
				list.add((Element) nl.item(i));
			}
		}
		return list;
	}
}
