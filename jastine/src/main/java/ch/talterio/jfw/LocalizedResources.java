package ch.talterio.jfw;

import java.util.Locale;

/**
 * The program's texts in one given language (e.g. the blank forms printed in Italian while the
 * program runs in German): {@link ResourceManager#getString(String, Locale)} for that locale.
 */
public class LocalizedResources {

	private final Locale locale;

	public LocalizedResources(Locale locale) {
		this.locale = locale;
	}

	public Locale getLocale() {
		return locale;
	}

	public String getString(String key) {
		// Each call asks the shared ResourceManager with this object's fixed locale, not with the
		// program's current one.
		return ResourceManager.getInstance().getString(key, locale);
	}
}
