package ch.talterio.common.xml;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import ch.talterio.jastine.model.ModelNode;
import ch.talterio.jastine.model.Item;
import ch.talterio.jastine.model.Table;

/**
 * Sets the values of a client file's tax data (DataElement ID/Value; Table ID with Row children)
 * onto the elements of a return: first the fields outside tables, then the table rows.
 */
public abstract class DataElementSetterImpl {

	public abstract void setValues(Node xmlNode, ModelNode dataElement);

	/** The DataElements outside tables onto the children of the element with the same id. */
	protected void setPrimaryValues(Node xmlNode, ModelNode dataElement, Accepter accepter) {
		for (Node n = xmlNode.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (accepter.accept(n, null)) {
				set(dataElement, (Element) n);
			}
		}
	}

	/** The rows of each Table onto the rows of the element's table with the same id (rows added as needed). */
	protected void setSecondaryValues(Node xmlNode, ModelNode dataElement, Accepter accepter) {
		for (Node t = xmlNode.getFirstChild(); t != null; t = t.getNextSibling()) {
			if (!(t instanceof Element) || !"Table".equals(t.getNodeName())) {
				continue;
			}
			ModelNode target = dataElement.findChild(((Element) t).getAttribute("ID"));
			if (!(target instanceof Table)) {
				continue;
			}
			int index = 0;
			for (Node row = t.getFirstChild(); row != null; row = row.getNextSibling()) {
				if (!"Row".equals(row.getNodeName())) {
					continue;
				}
				Item item = ((Table) target).getItem(index++, true);
				for (Node cell = row.getFirstChild(); item != null && cell != null; cell = cell.getNextSibling()) {
					if (accepter.accept(cell, item)) {
						set(item, (Element) cell);
					}
				}
			}
		}
	}

	private static void set(ModelNode parent, Element valueNode) {
		ModelNode child = parent.findChild(valueNode.getAttribute("ID"));
		if (child != null) {
			child.setValue(valueNode.getAttribute("Value"));
		}
	}
}
