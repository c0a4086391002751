package ch.talterio.jastine.pub.gr.importer.data;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads values from a tax file's XML: the attribute Value of the element (e.g. DataElement) with
 * the given ID below a node.
 */
public final class XmlUtil {

	private XmlUtil() {
	}

	/** The value of the element with the tag and the ID below the node, or null. */
	public static String readValue(Node node, String tag, String id) {
		// A null node or any other node kind gives null.
		if (!(node instanceof Element) && !(node instanceof org.w3c.dom.Document)) {
			return null;
		}
		NodeList list = node instanceof Element ? ((Element) node).getElementsByTagName(tag)
				: ((org.w3c.dom.Document) node).getElementsByTagName(tag);
		// The first match in document order wins; later elements with the same ID are ignored.
		for (int i = 0; i < list.getLength(); i++) {
			Element e = (Element) list.item(i);
			if (id.equals(e.getAttribute("ID"))) {
				// A missing Value attribute gives null rather than the empty text getAttribute
				// would return.
				return e.hasAttribute("Value") ? e.getAttribute("Value") : null;
			}
		}
		return null;
	}

	/** Same as {@link #readValue(Node, String, String)}. */
	public static String getValue(Node node, String tag, String id) {
		return readValue(node, tag, id);
	}

	/** Whether the value is set ("1" or "true"). */
	public static boolean getBoolean(Node node, String tag, String id) {
		String value = readValue(node, tag, id);
		// "TRUE" also counts; a missing value is false.
		return "1".equals(value) || "true".equalsIgnoreCase(value);
	}
}
