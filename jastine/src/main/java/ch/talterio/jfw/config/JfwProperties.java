package ch.talterio.jfw.config;

import java.util.Properties;

/**
 * Properties with typed access.
 */
public class JfwProperties extends PropertyStore {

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
		// null removes the key, because Properties (a Hashtable) rejects null values.
		if (value == null) {
			remove(key);
		} else {
			setProperty(key, value);
		}
	}

	public boolean getBoolean(String key) {
		String v = getProperty(key);
		// Only "true" in any case counts; a missing key or any other text gives false.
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

	/**
	 * transient, so it is not serialized and a read-back instance starts unmodified. setString and
	 * setBoolean leave it alone; only setValue and markModified set it.
	 */
	private transient boolean modified;

	public String getValue(String key) {
		return getProperty(key);
	}

	/** Sets (or, for null, removes) the value and marks the properties modified. */
	public void setValue(String key, String value) {
		setString(key, value);
		modified = true;
	}

	/** The number of the key; 0 when there is none. */
	public int getInt(String key) {
		Integer i = getInteger(key);
		// Here a missing or unreadable value cannot be told apart from a stored 0.
		return i == null ? 0 : i.intValue();
	}

	/** Notes that the properties changed since they were last stored. */
	public void markModified() {
		modified = true;
	}

	public boolean isModified() {
		return modified;
	}

	public void setModified(boolean modified) {
		this.modified = modified;
	}
}
