package ch.talterio.jfw.config;

import java.util.Properties;

/**
 * Properties with typed access.
 */
public class JfwProperties extends Properties {

	private static final long serialVersionUID = 1L;

	public JfwProperties() {
		super();
	}

	public JfwProperties(Properties defaults) {
		super(defaults);
	}

	public String getString(String key) {
		return getProperty(key);
	}

	public void setString(String key, String value) {
		if (value == null) {
			remove(key);
		} else {
			setProperty(key, value);
		}
	}

	public boolean getBoolean(String key) {
		String v = getProperty(key);
		return v != null && "true".equalsIgnoreCase(v.trim());
	}

	public void setBoolean(String key, boolean value) {
		setProperty(key, String.valueOf(value));
	}

	/** The number of the key, null if there is none. */
	public Integer getInteger(String key) {
		String v = getProperty(key);
		try {
			return v == null ? null : Integer.valueOf(v.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
