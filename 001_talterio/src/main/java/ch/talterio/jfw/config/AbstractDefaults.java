package ch.talterio.jfw.config;

import ch.talterio.jfw.Settings;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Default values of a program's settings (server URLs, product name and year ...). A subclass
 * loads them in {@link #loadDefaults()}; {@link #init()} makes them the settings' defaults, so a
 * value the user saved still wins.
 */
public abstract class AbstractDefaults {

	private final Properties defaults = new Properties();
	private boolean loaded;

	protected AbstractDefaults() {
	}

	/** Loads the defaults (once) and hands them to the program settings as default values. */
	public synchronized void init() {
		if (!loaded) {
			loadDefaults();
			loaded = true;
		}
		for (String key : defaults.stringPropertyNames()) {
			Settings.getInstance().setDefault(key, defaults.getProperty(key));
		}
	}

	/** Reads the subclass's defaults into {@link #load(InputStream)}. */
	protected abstract void loadDefaults();

	/** Adds the properties of the stream (closed afterwards); a missing stream is an error. */
	protected void load(InputStream in) throws IOException {
		if (in == null) {
			throw new IOException("Defaults resource not found");
		}
		try {
			defaults.load(in);
		} finally {
			in.close();
		}
	}

	/** Forgets the loaded defaults; the next {@link #init()} loads them again. */
	protected synchronized void reset() {
		defaults.clear();
		loaded = false;
	}
}
