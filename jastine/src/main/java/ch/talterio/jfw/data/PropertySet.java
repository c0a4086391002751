package ch.talterio.jfw.data;

import java.util.HashMap;
import java.util.Map;

/**
 * A set of named string values. Reads go through {@link #lookup(String)}, so a subclass can take
 * its values from elsewhere and fall back to the ones put here.
 */
public class PropertySet {

	private final Map values = new HashMap();

	public void put(String key, String value) {
		values.put(key, value);
	}

	/** The value under the key, or null. */
	public String lookup(String key) {
		// Subclasses override this. getValue and any other reader must go through it to see their
		// values, while put always stores here.
		return (String) values.get(key);
	}

	/** The value under the key as the set gives it ({@link #lookup(String)}). */
	public String getValue(String key) {
		return lookup(key);
	}
}
