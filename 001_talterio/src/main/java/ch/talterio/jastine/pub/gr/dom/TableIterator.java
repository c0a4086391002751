package ch.talterio.jastine.pub.gr.dom;

import java.util.Iterator;
import java.util.NoSuchElementException;

import org.w3c.dom.Node;

/**
 * The rows (Row elements) of a Table element of a tax file, in order; no table gives no rows.
 */
public class TableIterator implements Iterator<Node> {

	private Node next;

	public TableIterator(Node table) {
		// A null table, or one without Row children, gives an empty iteration.
		next = table == null ? null : rowFrom(table.getFirstChild());
	}

	private static Node rowFrom(Node n) {
		// Text, comments and other elements between rows are skipped.
		while (n != null && !(n.getNodeType() == Node.ELEMENT_NODE && "Row".equals(n.getNodeName()))) {
			n = n.getNextSibling();
		}
		return n;
	}

	@Override
	public boolean hasNext() {
		return next != null;
	}

	@Override
	public Node next() {
		if (next == null) {
			throw new NoSuchElementException();
		}
		Node row = next;
		// The following row is found before returning, so hasNext is always exact.
		next = rowFrom(row.getNextSibling());
		return row;
	}
}
