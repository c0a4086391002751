package ch.talterio.jfw;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;
import java.util.Properties;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

/**
 * The program settings: defaults (shipped, read-only) under user values (saved in the user's
 * settings file). All values are kept as strings; typed getters parse them. All names of this
 * concept (UserSettings, Configuration ...) share the one store.
 */
public class Settings {

	private static final Logger log = Logger.getLogger("jfw.Settings");

	/** Shipped defaults of the framework (classpath): the one default of each framework key. */
	public static final String DEFAULTS_RESOURCE = "/ch/talterio/jastine/pub/defaults/JstPubDefaults.properties";

	private static Settings instance;

	/** The program's own defaults (set or loaded by the program). */
	private static final Properties defaults = new Properties();
	/**
	 * The shipped defaults are read once from DEFAULTS_RESOURCE and never written.
	 */
	private static final Properties shipped = new Properties();
	/**
	 * The user's values; a key without one reads like {@link #getProperty(String)}: a provider's
	 * default, else the shipped default (so callers of {@link #getProperties()} see the program's
	 * defaults too).
	 */
	private static final ch.talterio.jfw.config.PersistenceProperties values = new ch.talterio.jfw.config.PersistenceProperties(defaults) {
		private static final long serialVersionUID = 1L;

		@Override
		public String getProperty(String key) {
			// get() sees only the user's own entries. A missing one goes through the whole chain
			// of Settings.getProperty, which reads values.get directly, so the two do not recurse.
			Object v = get(key);
			return v instanceof String ? (String) v : getInstance().getProperty(key);
		}
	};
	private static Properties backup;
	private static File userFile;
	private static boolean changed;
	private static boolean defaultsLoaded;
	/** Providers of computed defaults, the last added asked first. */
	private static final java.util.List providers = new java.util.ArrayList();

	protected Settings() {
		// The defaults are static, so only the first instance reads them.
		loadDefaults();
	}

	public static synchronized Settings getInstance() {
		if (instance == null) {
			instance = new Settings();
		}
		return instance;
	}

	public static Settings instance() {
		return getInstance();
	}

	private static synchronized void loadDefaults() {
		if (defaultsLoaded) {
			return;
		}
		// The flag is set before reading, so a failed read is not tried again.
		defaultsLoaded = true;
		InputStream in = Settings.class.getResourceAsStream(DEFAULTS_RESOURCE);
		if (in != null) {
			try {
				shipped.load(in);
			} catch (IOException e) {
				log.warn("defaults not readable", e);
			} finally {
				close(in);
			}
		}
	}

	/**
	 * Loads the settings of the running application from its properties directory.
	 */
	public static void load() {
		getInstance();
		File f = JfwApplication.settingsFile();
		// Without a settings file, nothing is loaded.
		if (f != null) {
			getInstance().load(null, f.getPath());
		}
	}

	/**
	 * Loads default values from {@code defaultsPath} (file or classpath resource, may be null)
	 * and the user values from {@code userPath}, which is also where {@link #save()} writes.
	 */
	public synchronized void load(String defaultsPath, String userPath) {
		if (defaultsPath != null) {
			// Defaults are merged: keys from earlier loads stay unless overwritten.
			readInto(defaults, defaultsPath);
		}
		if (userPath != null) {
			userFile = new File(userPath);
			// User values are replaced, not merged. userFile is set even if the file does not
			// exist yet, so the first save creates it.
			values.clear();
			readInto(values, userPath);
		}
		changed = false;
	}

	private static void readInto(Properties props, String path) {
		InputStream in = null;
		try {
			// An existing file wins over a classpath resource of the same name. Relative names get
			// a leading slash so that they resolve from the classpath root.
			File f = new File(path);
			if (f.isFile()) {
				in = new FileInputStream(f);
			} else {
				in = Settings.class.getResourceAsStream(path.startsWith("/") ? path : "/" + path);
			}
			if (in != null) {
				props.load(in);
			}
		} catch (IOException e) {
			log.warn("settings not readable: " + path, e);
		} finally {
			close(in);
		}
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				// ignore
			}
		}
	}

	/** Writes the user values to the settings file; returns false if that failed. */
	public synchronized boolean save() {
		// Without an earlier load, the application's settings file is used. If there is none,
		// nothing is written.
		if (userFile == null) {
			File f = JfwApplication.settingsFile();
			if (f == null) {
				return false;
			}
			userFile = f;
		}
		OutputStream out = null;
		try {
			// If the directory cannot be made, opening the stream throws and save returns false.
			if (userFile.getParentFile() != null) {
				userFile.getParentFile().mkdirs();
			}
			out = new FileOutputStream(userFile);
			// Only the user values are written; defaults and providers are not.
			values.store(out, null);
			changed = false;
			return true;
		} catch (IOException e) {
			log.error("settings not saved: " + userFile, e);
			return false;
		} finally {
			close(out);
		}
	}

	public boolean store() {
		return save();
	}

	public boolean saveIfNeeded() {
		// This writes only when something changed, and it returns true when nothing needed saving.
		return !changed || save();
	}

	public boolean isSaved() {
		return !changed;
	}

	public void setChanged(boolean c) {
		changed = c;
	}

	public File getFile() {
		return userFile;
	}

	public ch.talterio.jfw.config.PersistenceProperties getProperties() {
		return values;
	}

	// ------------------------------------------------------------------ edits

	/** Remembers the current values so that {@link #rollback()} can restore them. */
	public synchronized void beginEdit() {
		// Only the user values are backed up, and the changed flag is untouched.
		backup = (Properties) values.clone();
	}

	public void backup() {
		beginEdit();
	}

	public synchronized void commit() {
		backup = null;
		// The file is written even when nothing changed, and its result is ignored.
		save();
	}

	public synchronized void rollback() {
		// Rollback leaves the changed flag as it was.
		if (backup != null) {
			values.clear();
			values.putAll(backup);
			backup = null;
		}
	}

	public void restore() {
		rollback();
	}

	public boolean mayDiscardChanges() {
		// True between beginEdit and commit or rollback.
		return backup != null;
	}

	/** Removes the user value, so the default holds again. */
	public synchronized void resetToDefault(String key) {
		values.remove(key);
		changed = true;
	}

	public void remove(String key) {
		resetToDefault(key);
	}

	public void removeKey(String key) {
		resetToDefault(key);
	}

	public void removeProperty(String key) {
		resetToDefault(key);
	}

	public void reset(String key) {
		resetToDefault(key);
	}

	public void resetDimension(String key) {
		resetToDefault(key);
	}

	/** The shipped defaults (a copy). */
	public Properties getDefaults() {
		Properties copy = new Properties();
		// The program's defaults go last, so they override a shipped default of the same key.
		// Providers are not included.
		copy.putAll(shipped);
		copy.putAll(defaults);
		return copy;
	}

	/** Removes every user value whose key starts with the group prefix. */
	public synchronized void resetGroup(String prefix) {
		// The key snapshot lets entries be removed inside the loop.
		Object[] keys = values.keySet().toArray();
		for (int i = 0; i < keys.length; i++) {
			if (((String) keys[i]).startsWith(prefix)) {
				values.remove(keys[i]);
			}
		}
		// The flag is set even when no key matched.
		changed = true;
	}

	public synchronized void resetToDefaults() {
		values.clear();
		changed = true;
	}

	/** Removes the user values of the given keys, so their defaults hold again. */
	public synchronized void resetToDefaults(String[] keys) {
		for (int i = 0; keys != null && i < keys.length; i++) {
			values.remove(keys[i]);
		}
		changed = true;
	}

	public void restoreDefaults(String[] keys) {
		resetToDefaults(keys);
	}

	public void restoreDefaults() {
		resetToDefaults();
	}

	public void setDefault(String key, String value) {
		if (value == null) {
			// Defaults are neither marked as changed nor saved.
			defaults.remove(key);
		} else {
			defaults.setProperty(key, value);
		}
	}

	// ------------------------------------------------------------------ strings

	/**
	 * The user's value, else the program's own default, else a provider's default, else the
	 * framework's shipped default, else the value of the program's config file ({@link AppConfig}).
	 */
	public String getProperty(String key) {
		// The order is user value, program default, providers newest first, shipped default, then
		// AppConfig. The AppConfig value is fetched on every call that reaches the last line, even
		// when a shipped default exists.
		String v = (String) values.get(key);
		if (v == null) {
			v = defaults.getProperty(key);
		}
		if (v != null) {
			return v;
		}
		Object[] p;
		synchronized (providers) {
			// The snapshot lets providers be asked outside the lock.
			p = providers.toArray();
		}
		for (int i = p.length - 1; i >= 0; i--) {
			v = ((ch.talterio.jfw.properties.AbstractDefaultProperties) p[i]).getProperty(key);
			if (v != null) {
				return v;
			}
		}
		return shipped.getProperty(key, AppConfig.instance.getProperty(key));
	}

	/** Every key with a value: the user's, a provider's default or a shipped default. */
	public java.util.Set<String> getKeys() {
		// The keys are those of the user values and of the providers. The TreeSet sorts them and
		// drops duplicates.
		java.util.Set<String> keys = new java.util.TreeSet<String>(values.stringPropertyNames());
		synchronized (providers) {
			for (Object p : providers) {
				keys.addAll(((ch.talterio.jfw.properties.AbstractDefaultProperties) p).keys());
			}
		}
		return keys;
	}

	public String getProperty(String key, String defaultValue) {
		String v = getProperty(key);
		return v == null ? defaultValue : v;
	}

	/** Adds a provider of defaults (see {@link ch.talterio.jfw.properties.AbstractDefaultProperties}). */
	public static void addDefaults(ch.talterio.jfw.properties.AbstractDefaultProperties provider) {
		synchronized (providers) {
			// Each provider is added once, as decided by equals.
			if (!providers.contains(provider)) {
				providers.add(provider);
			}
		}
	}

	public static void removeDefaults(ch.talterio.jfw.properties.AbstractDefaultProperties provider) {
		synchronized (providers) {
			providers.remove(provider);
		}
	}

	public String getString(String key) {
		return getProperty(key);
	}

	public String getString(String key, String defaultValue) {
		return getProperty(key, defaultValue);
	}

	public String getValue(String key) {
		return getProperty(key);
	}

	public String get(String key) {
		return getProperty(key);
	}

	public String getSetting(String key) {
		return getProperty(key);
	}

	public synchronized void setProperty(String key, String value) {
		if (value == null) {
			// A null removes the user value, so the default holds again.
			values.remove(key);
		} else {
			values.setProperty(key, value);
		}
		changed = true;
	}

	public void setString(String key, String value) {
		setProperty(key, value);
	}

	public void putString(String key, String value) {
		setProperty(key, value);
	}

	public void set(String key, String value) {
		setProperty(key, value);
	}

	public void setSetting(String key, String value) {
		setProperty(key, value);
	}

	/** Stores any value by its text form (Locale as de_CH, Color as r,g,b, Boolean, numbers). */
	public void setObject(String key, Object value) {
		setProperty(key, toText(value));
	}

	public void setValue(String key, Object value) {
		setObject(key, value);
	}

	public void put(String key, Object value) {
		setObject(key, value);
	}

	public void store(String key, Object value) {
		setObject(key, value);
	}

	/**
	 * For example, red is "255,0,0" (alpha is dropped), a bold 12-point Dialog font is
	 * "Dialog,1,12", and a Locale is "de_CH" through toString.
	 */
	private static String toText(Object value) {
		if (value == null) {
			return null;
		}
		if (value instanceof Color) {
			Color c = (Color) value;
			return c.getRed() + "," + c.getGreen() + "," + c.getBlue();
		}
		if (value instanceof Dimension) {
			Dimension d = (Dimension) value;
			return d.width + "," + d.height;
		}
		if (value instanceof Rectangle) {
			Rectangle r = (Rectangle) value;
			return r.x + "," + r.y + "," + r.width + "," + r.height;
		}
		if (value instanceof Font) {
			Font f = (Font) value;
			return f.getName() + "," + f.getStyle() + "," + f.getSize();
		}
		return value.toString();
	}

	// ------------------------------------------------------------------ typed

	public boolean getBoolean(String key) {
		// Anything but "true" in any case is false, including "yes", "1" and a missing value.
		return "true".equalsIgnoreCase(trim(getProperty(key)));
	}

	public boolean isEnabled(String key) {
		return getBoolean(key);
	}

	public boolean getBoolean(String key, boolean defaultValue) {
		String v = trim(getProperty(key));
		// A stored empty string gives false, not the default.
		return v == null ? defaultValue : "true".equalsIgnoreCase(v);
	}

	public void setBoolean(String key, boolean value) {
		setProperty(key, String.valueOf(value));
	}

	public Integer getInteger(String key) {
		String v = trim(getProperty(key));
		if (v == null) {
			return null;
		}
		try {
			// " 12 " gives 12, while "1.5" or "12px" give null.
			return Integer.valueOf(v);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	public int getInt(String key) {
		return getInt(key, 0);
	}

	public int getInt(String key, int defaultValue) {
		Integer i = getInteger(key);
		return i == null ? defaultValue : i.intValue();
	}

	public void putInteger(String key, Integer value) {
		setObject(key, value);
	}

	public void setInt(String key, int value) {
		setProperty(key, String.valueOf(value));
	}

	/** The number of the key; 0 when none is stored (callers take 0 as "not set"). */
	public double getDouble(String key) {
		return getDouble(key, 0.0);
	}

	public double getDouble(String key, double defaultValue) {
		String v = trim(getProperty(key));
		if (v == null) {
			return defaultValue;
		}
		try {
			return Double.parseDouble(v);
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public Locale getLocale() {
		return getLocale("Locale");
	}

	public Locale getLocale(String key) {
		String v = trim(getProperty(key));
		if (v == null || v.length() == 0) {
			return Locale.getDefault();
		}
		// "de_CH" gives Locale("de", "CH"). A third part, as in "de_CH_x", is dropped.
		String[] parts = v.split("_");
		return parts.length == 1 ? new Locale(parts[0]) : new Locale(parts[0], parts[1]);
	}

	public Color getColor(String key) {
		return parseColor(getProperty(key));
	}

	public void setColor(String key, Color color) {
		setObject(key, color);
	}

	/** Reads a colour as {@code r,g,b}, {@code #rrggbb} or a decimal RGB number; null if none. */
	public static Color parseColor(String v) {
		v = trim(v);
		if (v == null || v.length() == 0) {
			return null;
		}
		try {
			if (v.startsWith("#")) {
				// "#ff0000" is opaque red. "#80ff0000" overflows int and gives null.
				return new Color(Integer.parseInt(v.substring(1), 16));
			}
			int[] n = ints(v);
			// "255,0,0" is red, and a fourth number sets alpha. A number outside 0 to 255 throws,
			// which gives null.
			if (n.length >= 3) {
				return n.length >= 4 ? new Color(n[0], n[1], n[2], n[3]) : new Color(n[0], n[1], n[2]);
			}
			// A single number such as "16711680" or "0xFF0000" also gives red.
			return new Color(Integer.decode(v).intValue());
		} catch (RuntimeException e) {
			log.warn("not a colour: " + v);
			return null;
		}
	}

	public Dimension getDimension(String key) {
		int[] n = ints(getProperty(key));
		// Fewer than two numbers, or any token that does not parse, gives null.
		return n.length >= 2 ? new Dimension(n[0], n[1]) : null;
	}

	public void setDimension(String key, Dimension d) {
		setObject(key, d);
	}

	/** Stored bounds; an empty rectangle (width 0) when none are stored. */
	public Rectangle getRectangle(String key) {
		int[] n = ints(getProperty(key));
		// Callers can test for this with isEmpty().
		return n.length >= 4 ? new Rectangle(n[0], n[1], n[2], n[3]) : new Rectangle();
	}

	/** A font as {@code name,style,size}. */
	public Font getFont(String key) {
		String v = trim(getProperty(key));
		if (v == null) {
			return null;
		}
		String[] p = v.split(",");
		try {
			// "Dialog" alone gives plain 12 point, and "Dialog,1,14" gives bold 14. A style or
			// size that is not a number gives null.
			return new Font(p[0].trim(), p.length > 1 ? Integer.parseInt(p[1].trim()) : Font.PLAIN,
					p.length > 2 ? Integer.parseInt(p[2].trim()) : 12);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	public void setFont(String key, Font font) {
		setObject(key, font);
	}

	private static int[] ints(String v) {
		v = trim(v);
		if (v == null) {
			return new int[0];
		}
		// Commas, semicolons and spaces all separate, so "10, 20" and "10;20" both give 10 and 20.
		// One bad token empties the whole result.
		StringTokenizer st = new StringTokenizer(v, ",; ");
		int[] n = new int[st.countTokens()];
		try {
			for (int i = 0; i < n.length; i++) {
				n[i] = Integer.parseInt(st.nextToken().trim());
			}
		} catch (NumberFormatException e) {
			return new int[0];
		}
		return n;
	}

	private static String trim(String v) {
		return v == null ? null : v.trim();
	}
}
