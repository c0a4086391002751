package ch.talterio.jfw;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * A mapping read from a properties bundle (e.g. help code to PDF page); lookups of a missing key
 * throw {@link java.util.MissingResourceException}.
 */
public class ResourceMapping {

	private final ResourceBundle bundle;

	public ResourceMapping(String baseName, Locale locale, ClassLoader loader) {
		// The bundle is read once, here. A missing bundle already throws MissingResourceException
		// from the constructor.
		bundle = ResourceBundle.getBundle(baseName, locale, loader);
	}

	public String getString(String key) {
		return bundle.getString(key);
	}
}
