package ch.talterio.jfw;

import java.util.Locale;

/**
 * {@link ResourceMapping} under the name part 003 uses: {@link #lookup(String)} throws
 * {@link java.util.MissingResourceException} for an unknown key.
 */
public class MappingBundle extends ResourceMapping {

	public MappingBundle(String baseName, Locale locale, ClassLoader loader) {
		super(baseName, locale, loader);
	}

	/**
	 * Only renames getString(key), so an unknown key behaves exactly as in getString.
	 */
	public String lookup(String key) {
		return getString(key);
	}
}
