package ch.talterio.jfw.config;

import java.util.Properties;

/**
 * A key/value store of texts (licence values, last-used entries ...), with typed access to
 * boolean values.
 */
public class PropertyStore extends Properties {

	private static final long serialVersionUID = 1L;

	public PropertyStore(Properties defaults) {
		super(defaults);
	}

	public PropertyStore() {
	}

	/** The value as boolean, or null when the key has no value. */
	public Boolean getBooleanProperty(String key) {
		String v = getProperty(key);
		// Only a missing key gives null; any text other than "true" in any case gives FALSE.
		return v == null ? null : Boolean.valueOf(v.trim());
	}

	public void setBooleanProperty(String key, boolean value) {
		setProperty(key, String.valueOf(value));
	}
}
