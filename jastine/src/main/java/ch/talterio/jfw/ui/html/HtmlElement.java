package ch.talterio.jfw.ui.html;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An element of an HTML text (e.g. a link {@code <a href="...">}) with its attributes.
 */
public class HtmlElement {

	private final String name;
	/**
	 * LinkedHashMap keeps attributes in the order they were first set; setting one again replaces
	 * its value in place.
	 */
	private final Map<String, Object> attributes = new LinkedHashMap<String, Object>();

	public HtmlElement(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setAttribute(String attribute, Object value) {
		attributes.put(attribute, value);
	}

	/** The attribute's value, or null. */
	public Object getAttribute(String attribute) {
		return attributes.get(attribute);
	}
}
