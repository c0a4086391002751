package ch.talterio.jastine.pub.gr.jur.dialogs.settings;

import java.util.Properties;

/**
 * Setzt einen Wert in einer Property-Sammlung (z.B. den System-Properties).
 */
public class PropertySetter {

	/**
	 * Overwrites any earlier value of the key; a null key or value throws.
	 */
	public void put(Properties properties, String key, String value) {
		properties.setProperty(key, value);
	}
}
