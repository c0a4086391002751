package ch.talterio.jfw;

import java.awt.Window;
import java.net.URL;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

/**
 * The program texts: looked up by key in the registered resource bundles (see
 * {@link ResourceLoader#addBundle(Class)}) in the current locale, then in the settings.
 * All names of this concept (Resources, Localization, Messages, Translator ...) share the one
 * store. A missing text gives its key.
 */
public class ResourceManager {

	private static final Logger log = Logger.getLogger("jfw.ResourceManager");

	private static ResourceManager instance;
	/**
	 * The field is static, so setLocale on any name of this store (Resources, Messages) changes
	 * the locale for all of them.
	 */
	private static Locale locale;

	protected ResourceManager() {
	}

	public static synchronized ResourceManager getInstance() {
		if (instance == null) {
			instance = new ResourceManager();
		}
		return instance;
	}

	public static ResourceManager instance() {
		return getInstance();
	}

	public static ResourceManager current() {
		return getInstance();
	}

	// ------------------------------------------------------------------ loading

	/**
	 * Loads the program's property file ({@code resourcePath}, defaults) and the user's settings
	 * file ({@code settingsPath}, where changes are saved).
	 */
	public void load(String resourcePath, String settingsPath) {
		Settings.getInstance().load(resourcePath, settingsPath);
	}

	public void loadConfiguration(String resourcePath, String settingsPath) {
		load(resourcePath, settingsPath);
	}

	public void loadProperties(String resourcePath, String settingsPath) {
		load(resourcePath, settingsPath);
	}

	public ch.talterio.jfw.config.PersistenceProperties getProperties() {
		return Settings.getInstance().getProperties();
	}

	public Settings getSettings() {
		return Settings.getInstance();
	}

	/** The settings (the program's configuration values). */
	public Settings getConfig() {
		return getSettings();
	}

	public String getValue(String key) {
		return Settings.getInstance().getValue(key);
	}

	public void setValue(String key, String value) {
		Settings.getInstance().setValue(key, value);
	}

	public boolean save() {
		return Settings.getInstance().save();
	}

	/** The directory for the program's own data (see {@link JfwApplication#getDataDirectory()}). */
	public String getDataDirectory() {
		return JfwApplication.thisApp == null ? System.getProperty("user.home")
				: JfwApplication.thisApp.getDataDirectory();
	}

	// ------------------------------------------------------------------ locale

	/**
	 * The locale set, else the program's language setting ("Locale", without one the system's) if
	 * the program offers that language, else the program's first language.
	 */
	public Locale getLocale() {
		// A locale set here wins. Without a running application, the system locale is used.
		if (locale != null || JfwApplication.thisApp == null) {
			return locale != null ? locale : Locale.getDefault();
		}
		// The result is never null: an empty setting gives the system locale. Only the language is
		// compared, so a chosen "de_CH" is returned whole when the program offers "de".
		Locale chosen = Settings.getInstance().getLocale("Locale");
		for (Locale l : JfwApplication.thisApp.getLocales()) {
			if (l.getLanguage().equals(chosen.getLanguage())) {
				return chosen;
			}
		}
		return JfwApplication.PRIMARY_LOCALE;
	}

	public void setLocale(Locale l) {
		locale = l;
	}

	// ------------------------------------------------------------------ texts

	/** The text of the key in the given locale, or null when no bundle or setting holds it. */
	public String lookup(String key, Locale l) {
		if (key == null) {
			return null;
		}
		// Bundles are asked newest first; the default bundle is asked last. A key in no bundle
		// falls back to the settings.
		List bundles = ResourceLoader.getInstance().getBundleClasses();
		for (int i = bundles.size() - 1; i >= 0; i--) {
			ResourceBundle b = bundle((Class) bundles.get(i), l);
			if (b != null) {
				try {
					// The first bundle that resolves the key wins, even when it only has the key
					// in a parent or fallback file and an older bundle has the requested language.
					return b.getString(key);
				} catch (MissingResourceException e) {
					// next bundle
				}
			}
		}
		return Settings.getInstance().getProperty(key);
	}

	public String lookup(String key) {
		return lookup(key, getLocale());
	}

	/**
	 * The class name is the base name, so the files sit next to the class, e.g. Foo.properties and
	 * Foo_it.properties. A class without such files gives null and is skipped.
	 */
	private static ResourceBundle bundle(Class c, Locale l) {
		try {
			return ResourceBundle.getBundle(c.getName(), l, c.getClassLoader());
		} catch (MissingResourceException e) {
			return null;
		}
	}

	public String getOptionalString(String key) {
		return lookup(key);
	}

	public String getString(String key) {
		// The result is never null: a missing text gives the key itself.
		String s = lookup(key);
		if (s == null) {
			log.debug("missing text: " + key);
			return key;
		}
		return s;
	}

	/** The texts in the given language. */
	public LocalizedResources getLocalized(Locale l) {
		return new LocalizedResources(l);
	}

	public String getString(String key, Locale l) {
		String s = lookup(key, l);
		return s == null ? key : s;
	}

	public String getString(String key, String defaultText) {
		String s = lookup(key);
		return s == null ? defaultText : s;
	}

	public String getText(String key) {
		return getString(key);
	}

	public String getLabel(String key) {
		return getString(key);
	}

	public String getLabelText(String key) {
		return getString(key);
	}

	public String getTitleText(String key) {
		return getString(key);
	}

	/** Same as {@link #getTitleText(String)}. */
	public String getTitle(String key) {
		return getTitleText(key);
	}

	public String getActionText(String key) {
		return getString(key);
	}

	public String getFilterText(String key) {
		return getString(key);
	}

	public String getHelpText(String key) {
		return getString(key);
	}

	public String getToolTip(String key) {
		return getString(key);
	}

	public String getMessage(String key) {
		return getString(key);
	}

	public String localize(String key) {
		return getString(key);
	}

	public String translate(String key) {
		return getString(key);
	}

	/** The text of the key in the given language (e.g. "de", "it"). */
	public String translate(String key, String language) {
		// new Locale("it") selects the bundles' _it files.
		return language == null ? getString(key) : getString(key, new Locale(language));
	}

	public String translate(String key, Locale l) {
		return getString(key, l);
	}

	public String getDescription(String key, Locale l) {
		return getString(key, l);
	}

	/** The text of the key with {0}, {1} ... replaced by the arguments. */
	public String format(String key, Object[] args) {
		String pattern = getString(key);
		// Without arguments the pattern is returned unparsed, so quotes and braces stay exactly as
		// written.
		if (args == null || args.length == 0) {
			return pattern;
		}
		try {
			// Number and date arguments are formatted in the current locale.
			return new MessageFormat(pattern, getLocale()).format(texts(args));
		} catch (IllegalArgumentException e) {
			return pattern;
		}
	}

	/** The arguments, a text key (e.g. "_ProgramName") given as an argument replaced by its text. */
	private Object[] texts(Object[] args) {
		// The clone leaves the caller's array untouched. Only strings starting with "_" that
		// resolve are replaced; others stay as given.
		Object[] texts = args.clone();
		for (int i = 0; i < texts.length; i++) {
			if (texts[i] instanceof String && ((String) texts[i]).startsWith("_") && lookup((String) texts[i]) != null) {
				texts[i] = lookup((String) texts[i]);
			}
		}
		return texts;
	}

	/** The text of the key in the given locale with the arguments filled in. */
	public String format(String key, Object[] args, Locale l) {
		String pattern = getString(key, l);
		if (args == null || args.length == 0) {
			return pattern;
		}
		try {
			// Unlike format(key, args), the arguments here are not replaced by their texts.
			return new MessageFormat(pattern, l).format(args);
		} catch (IllegalArgumentException e) {
			return pattern;
		}
	}

	public String format(String key, Object arg) {
		return format(key, new Object[] { arg });
	}

	/** The text of the key in the named bundle (base name), else as {@link #getString(String)} finds it. */
	public String getMessage(String bundle, String key) {
		try {
			// This uses the default class loader. Any failure, including a missing bundle, a
			// missing key or a null name, falls back to the registered bundles.
			return java.util.ResourceBundle.getBundle(bundle, getLocale()).getString(key);
		} catch (RuntimeException e) {
			return getString(key);
		}
	}

	public String getMessage(String key, Object[] args) {
		return format(key, args);
	}

	public String getText(String key, Object[] args) {
		return format(key, args);
	}

	public String getString(String key, Object[] args) {
		return format(key, args);
	}

	public String getFormattedString(String key, Object[] args) {
		return format(key, args);
	}

	public String formatString(String key, Object[] args) {
		return format(key, args);
	}

	public String formatMessage(String key, Object[] args) {
		return format(key, args);
	}

	public String formatText(String key, Object[] args) {
		return format(key, args);
	}

	/** The text of the key with the arguments, each a text key, replaced by their texts. */
	public String getTextWithKeys(String key, Object[] args) {
		// Every string argument that resolves is replaced, not only those starting with "_".
		// format then runs texts() once more on the result.
		Object[] texts = args == null ? null : args.clone();
		for (int i = 0; texts != null && i < texts.length; i++) {
			if (texts[i] instanceof String && lookup((String) texts[i]) != null) {
				texts[i] = lookup((String) texts[i]);
			}
		}
		return format(key, texts);
	}

	/**
	 * The mnemonic of a menu text: the key's {@code .mnemonic} entry, else the first letter of
	 * the text; 0 when there is none.
	 */
	public int getMnemonic(String key) {
		// For example, key "menu.file" without a "menu.file.mnemonic" entry and with the text
		// "file" gives 'F', that is 70.
		String m = lookup(key + ".mnemonic");
		if (m == null || m.length() == 0) {
			m = lookup(key);
		}
		if (m == null || m.length() == 0) {
			return 0;
		}
		return Character.toUpperCase(m.charAt(0));
	}

	/** The title text of a window (its own title, else the program name). */
	public String getWindowTitle(Window w) {
		// Only a null title falls through; an empty title is returned as it is.
		if (w instanceof java.awt.Frame && ((java.awt.Frame) w).getTitle() != null) {
			return ((java.awt.Frame) w).getTitle();
		}
		if (w instanceof java.awt.Dialog && ((java.awt.Dialog) w).getTitle() != null) {
			return ((java.awt.Dialog) w).getTitle();
		}
		return JfwApplication.thisApp == null ? "" : JfwApplication.thisApp.getTitle();
	}

	public String getTitle(Window w) {
		return getWindowTitle(w);
	}

	// ------------------------------------------------------------------ images

	/** The image named by the key (a text entry naming the file, or the file name itself). */
	public URL getImage(String key) {
		String name = lookup(key);
		URL url = name == null ? null : ResourceLoader.getInstance().getResource(name);
		// When the text names no resource, the key itself is tried as the file name.
		return url != null ? url : ResourceLoader.getInstance().getResource(key);
	}

	public URL getImageResource(String name) {
		return getImage(name);
	}

	public URL getImageUrl(String name) {
		return getImage(name);
	}

	public URL getResource(String name) {
		return ResourceLoader.getInstance().getResource(name);
	}

	// ------------------------------------------------------------------ formats

	public NumberFormat getNumberFormat() {
		return NumberFormat.getNumberInstance(getLocale());
	}

	public DecimalFormat getDecimalFormat() {
		NumberFormat f = NumberFormat.getNumberInstance(getLocale());
		// Any other NumberFormat subclass is replaced by a DecimalFormat of the default locale.
		return f instanceof DecimalFormat ? (DecimalFormat) f : new DecimalFormat();
	}

	/** The date format of the locale; it takes only dates that exist (no 32.13.1980). */
	public DateFormat getDateFormat() {
		DateFormat format = DateFormat.getDateInstance(DateFormat.MEDIUM, getLocale());
		// A lenient format would roll 32.13.1980 over into a later date. Strict parsing throws a
		// ParseException instead.
		format.setLenient(false);
		return format;
	}
	// ------------------------------------------------------------------ as one bundle (part 003)

	private ResourceBundle resources;

	/** The texts of all registered bundles (and settings) as one bundle in the current locale. */
	public ResourceBundle getBundle() {
		// A new bundle is built on each call, and it delegates to lookup, so it follows later
		// registrations and locale changes. A key that nothing holds makes getString throw
		// MissingResourceException rather than return the key. getKeys lists nothing.
		return new ResourceBundle() {
			@Override
			protected Object handleGetObject(String key) {
				return lookup(key);
			}

			@Override
			public java.util.Enumeration<String> getKeys() {
				return java.util.Collections.emptyEnumeration();
			}
		};
	}

	/** The bundle the model takes its texts from (part 003: the program's bundle). */
	public void setResources(ResourceBundle bundle) {
		resources = bundle;
	}

	public ResourceBundle getResources() {
		// The combined bundle is used while none has been set.
		return resources != null ? resources : getBundle();
	}
}
