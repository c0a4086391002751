/*
 * Static DOM lookups over direct children: findElement picks a child element by tag name and
 * optional ID attribute, and the getters read that element's Value attribute as text, Boolean,
 * Integer or Money.
 */
package ch.talterio.jastine.pub.gr.dom;

import ch.talterio.jfw.number.money.Money;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XmlHelper {

	public static Node getChild(Node parent, String name) {
		return findElement(parent, name, null);
	}

	/**
	 * Only immediate children are scanned, and the first match in document order wins; a null id
	 * matches any element with the name, and a null parent or name gives null.
	 */
	public static Node findElement(Node parent, String name, String id) {
		Node result = null;
		if ((parent != null) && (name != null)) {
			NodeList nl = parent.getChildNodes();
			for (int i = 0; i < nl.getLength(); i++) {
				Node node = nl.item(i);
				if ((node instanceof Element) && (name.equals(node.getNodeName()))) {
					if (id == null) {
						result = node;
						break;
					}
					if ((id.equals(((Element)node).getAttribute("ID")))) {
						result = node;
						break;
					}
				}
			}
		}
		return (result);
	}

	public static String getValue(Node parent, String tag, String id) {
		Node node = findElement(parent, tag, id);
		if ((node != null) && (node instanceof Element)) {
			// DOM getAttribute returns "" rather than null when Value is absent; null here means
			// no element was found.
			return (((Element)node).getAttribute("Value"));
		}
		return (null);
	}
	
	public static Boolean getBoolean(Node parent, String tag, String id){
		String value = XmlHelper.getValue(parent, tag, id);
		// Only a value parsing to 1 is TRUE; missing or other numbers give FALSE, while
		// non-numeric text lets Integer.valueOf throw NumberFormatException.
		if ((value != null) && (Integer.valueOf(value).intValue()==1))
			return Boolean.TRUE;
		return Boolean.FALSE;
	}

	public static Integer getInteger(Node parent, String tag, String id){
		Integer integer = null;
		try {
			String value = XmlHelper.getValue(parent, tag, id);
			// A missing element (null), an absent attribute ("") or non-numeric text all raise
			// NumberFormatException here, so the result is null.
			integer = Integer.valueOf(value);
		} catch (NumberFormatException nfE) {
			// nop
		}
		return integer;
	}
	
	public static Money getParsedValue(Node parent, String tag, String id){
		String value = XmlHelper.getValue(parent, tag, id); 
		if(value != null){
			return Money.parse(value);
		}else{
			return null;
		}
	}
}
