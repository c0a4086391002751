package ch.talterio.common.xml;

import ch.talterio.jastine.elements.AttachmentRef;

import org.w3c.dom.Node;

/**
 * Chooses the data nodes of a client file that a node handler processes: a DataElement (with the
 * table row it belongs to, or null outside tables). The plain filter takes every node with an ID.
 */
public class NodeFilter {

	public boolean accept(Node dataNode, AttachmentRef targetRef) {
		// Text nodes and elements without an ID are rejected. targetRef is ignored here, so
		// subclasses may use it to narrow the choice.
		return dataNode instanceof org.w3c.dom.Element && ((org.w3c.dom.Element) dataNode).hasAttribute("ID");
	}
}
