package ch.talterio.jfw;

import java.util.ResourceBundle;

/**
 * The caches of the program's loaded resources, released together (e.g. before the updater
 * replaces the program's files, so later reads load the new ones).
 */
public class CacheRegistry {

	private static CacheRegistry instance;

	protected CacheRegistry() {
	}

	public static synchronized CacheRegistry getInstance() {
		if (instance == null) {
			instance = new CacheRegistry();
		}
		return instance;
	}

	/** Empties the cache of the loaded resource bundles (texts, mappings). */
	public void release() {
		// After this, the next ResourceBundle.getBundle reads the bundles from their files again.
		ResourceBundle.clearCache();
		ResourceBundle.clearCache(getClass().getClassLoader());
	}
}
