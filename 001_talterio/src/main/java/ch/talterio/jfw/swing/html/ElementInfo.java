package ch.talterio.jfw.swing.html;

import java.util.HashMap;
import java.util.Map;

/**
 * An element of a check result shown as HTML link: its attributes (e.g. "href", the link target).
 */
public class ElementInfo {

	private final Map<Object, Object> attributes = new HashMap<Object, Object>();

	public ElementInfo(String href) {
		// Only "href" is ever set, so getAttribute gives null for any other name.
		attributes.put("href", href);
	}

	public Object getAttribute(Object name) {
		return attributes.get(name);
	}
}
