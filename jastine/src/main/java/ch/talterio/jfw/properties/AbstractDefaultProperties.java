package ch.talterio.jfw.properties;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import ch.talterio.jfw.Settings;

/**
 * Default values of settings, loaded by a subclass in {@link #loadDefaults()} (usually from a
 * properties file next to it). While constructed, the {@link Settings} fall back to them for keys
 * the user has not set; subclasses may compute a default in {@link #getProperty(String)}.
 */
public abstract class AbstractDefaultProperties {

	private final Properties defaults = new Properties();
	/**
	 * True from init() until release(); guards against loading or registering twice.
	 */
	private boolean constructed;

	protected AbstractDefaultProperties() {
	}

	/** Loads the defaults and makes them the settings' fallback. */
	public synchronized void init() {
		// Later calls do nothing, so the defaults are read and registered once.
		if (!constructed) {
			// Set before loadDefaults(), so an init() called from inside it returns at once.
			constructed = true;
			loadDefaults();
			// Registered only after loading, so Settings never sees a half-filled set.
			Settings.addDefaults(this);
		}
	}

	public void construct() {
		init();
	}

	/** Withdraws the defaults from the settings. */
	public synchronized void destruct() {
		release();
	}

	/** Forgets the loaded defaults. */
	protected synchronized void release() {
		// Withdrawn before clearing, so Settings never sees an emptied set still registered.
		Settings.removeDefaults(this);
		defaults.clear();
		// Reset so a later init() loads again.
		constructed = false;
	}

	/** Loads the defaults (typically {@code load(getClass().getResourceAsStream(...))}). */
	protected abstract void loadDefaults();

	/** Adds the entries of a properties stream (a missing stream adds nothing). */
	protected void load(InputStream in) throws IOException {
		// A missing resource stream (null) is not an error.
		if (in == null) {
			return;
		}
		try {
			// Entries add to those already loaded; a repeated key takes the later value.
			defaults.load(in);
		} finally {
			// Closed even when loading fails.
			in.close();
		}
	}

	/** The keys that have a default. */
	public java.util.Set<String> keys() {
		// Only entries whose key and value are Strings.
		return defaults.stringPropertyNames();
	}

	/** The default of the key, null if there is none. */
	public String getProperty(String key) {
		return defaults.getProperty(key);
	}

	protected void setProperty(String key, String value) {
		defaults.setProperty(key, value);
	}
}
