package ch.talterio.jfw;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * A key-to-value mapping read from a properties bundle (e.g. help ids to help pages), in the
 * given locale. {@link #lookup(String)} throws {@link java.util.MissingResourceException} for
 * an unknown key.
 */
public class MappingBundle {

	private final String baseName;
	private final Locale locale;
	private final ClassLoader loader;
	private ResourceBundle bundle;

	public MappingBundle(String baseName, Locale locale, ClassLoader loader) {
		this.baseName = baseName;
		this.locale = locale;
		this.loader = loader;
	}

	public synchronized String lookup(String key) {
		if (bundle == null) {
			bundle = ResourceBundle.getBundle(baseName, locale, loader);
		}
		return bundle.getString(key);
	}
}
