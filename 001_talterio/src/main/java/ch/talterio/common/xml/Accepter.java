package ch.talterio.common.xml;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import ch.talterio.jastine.model.Item;

/**
 * Decides whether a value of a client file (a DataElement node with ID and Value) is taken over;
 * the item is the table row it goes to (null outside tables). Accepts every DataElement with an ID.
 */
public class Accepter {

	public boolean accept(Node xmlNode, Item item) {
		return xmlNode instanceof Element && "DataElement".equals(xmlNode.getNodeName())
				&& ((Element) xmlNode).hasAttribute("ID");
	}
}
