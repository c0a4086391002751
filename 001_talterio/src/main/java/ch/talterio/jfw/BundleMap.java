package ch.talterio.jfw;

import java.util.Locale;

/**
 * A mapping bundle (help id to page) under the name gr.nat uses (see {@link MappingBundle}); a
 * missing key throws.
 */
public class BundleMap extends MappingBundle {

	public BundleMap(String baseName, Locale locale, ClassLoader loader) {
		super(baseName, locale, loader);
	}

	/**
	 * Returns the page for a help id, as the bundle's lookup does.
	 */
	public String get(String key) {
		return lookup(key);
	}
}
