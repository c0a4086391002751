/*
 * Keeps application settings in static per-type caches keyed by setting name, backed by the
 * Localization store. Each getter reads through three levels: the cache, then the stored string
 * parsed into its type, then the DefaultValues default, which is also written back and saved at
 * once so the store holds it next time. Setters change only the cache; the save methods,
 * storeString and saveAll copy cached values into Localization and call save. Clear methods drop
 * cached entries so the next get rereads the store, while reload methods put defaults into the
 * cache only.
 */
package ch.talterio.jastine;

import ch.talterio.jfw.Localization;
import ch.talterio.jfw.util.StringUtils;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;
import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;

/**
 * Settings implementation that caches values and stores them through Localization.
 */
public class SettingsCache implements Settings {
	/**
	 * Null means not yet loaded; the matching getter fills the field lazily on first use.
	 */
	private static String saveDir = null;
	private static String importDir = null;
	private static Locale locale = null;
	private static String configFile = null;

	/**
	 * Raw maps from setting key to a cached value of the type in the map's name; all methods share
	 * them, so a value set in one place is seen by every later getter and save.
	 */
	private static HashMap colors = new HashMap();
	private static HashMap doubles = new HashMap();
	private static HashMap fonts = new HashMap();
	private static HashMap rectangles = new HashMap();
	private static HashMap strings = new HashMap();
	private static HashMap integers = new HashMap();
	private static HashMap booleans = new HashMap();

	/**
	 * Example: with nothing cached and no stored value, the default color is cached, encoded,
	 * stored and saved; a second call returns the cached object without touching Localization.
	 */
	public static Color getColor(final String key) {
		// try cache
		Color color = (Color) colors.get(key);
		if (null == color) {
			// try getting it by from localization
			final String savedColor = Localization.getInstance().getValue(key);
			if (null == savedColor) {
				// get default
				color = DefaultValues.defaultColor(key);
				colors.put(key, color);
				Localization.getInstance().setValue(key, StringUtils.encode(color));
				Localization.getInstance().save();
			} else {
				color = StringUtils.parseColor(savedColor);
				colors.put(key, color);
			}
		}
		return color;
	}

	/**
	 * Cache only; the color reaches the store through saveColors or saveAll.
	 */
	public static void setColor(final String key, final Color color) {
		colors.put(key, color);
	}

	public static void saveColors() {
		for (final String key : (Set<String>) colors.keySet()) {
			Localization.getInstance().setValue(key, StringUtils.encode((Color) colors.get(key)));
		}
		Localization.getInstance().save();
	}

	/**
	 * Save out all known Strings.
	 */
	public static void saveStrings() {
		for (final String key : (Set<String>) strings.keySet()) {
			Localization.getInstance().setValue(key, (String) strings.get(key));
		}
		Localization.getInstance().save();
	}

	/**
	 * Save out all known Integers.
	 */
	public static void saveIntegers() {
		for (final String key : (Set<String>) integers.keySet()) {
			Localization.getInstance().setValue(key, "" + integers.get(key));
		}
		Localization.getInstance().save();
	}

	/**
	 * re-loads all known colors back to their default values.
	 */
	public static void reloadColors() {
		// Covers only keys already cached and resets them in the cache; no value is written to
		// Localization here, so saveColors is needed to persist the defaults.
		for (final String key : (Set<String>) colors.keySet()) {
			colors.put(key, DefaultValues.defaultColor(key));
		}
		Localization.getInstance().save();
	}

	/**
	 * After clearing, the next getColor for a key reads the stored string again instead of the
	 * last value set.
	 */
	public static void clearColors() {
		colors.clear();
	}

	public static Font getFont(final String key) {
		// try cache
		Font font = (Font) fonts.get(key);
		if (null == font) {
			// try getting it by from localization
			final String savedFont = Localization.getInstance().getValue(key);
			if (null == savedFont) {
				// get default
				font = DefaultValues.defaultFont(key);
				fonts.put(key, font);
				Localization.getInstance().setValue(key, StringUtils.encode(font));
				Localization.getInstance().save();
			} else {
				font = StringUtils.parseFont(savedFont);
				fonts.put(key, font);
			}
		}
		return font;
	}

	public static void setFont(final String key, final Font font) {
		fonts.put(key, font);
	}

	public static void saveFonts() {
		for (final String key : (Set<String>) fonts.keySet()) {
			Localization.getInstance().setValue(key, StringUtils.encode((Font) fonts.get(key)));
		}
		Localization.getInstance().save();
	}

	/**
	 * re-loads all known fonts their default values.
	 */
	public static void reloadFonts() {
		for (final String key : (Set<String>) fonts.keySet()) {
			fonts.put(key, DefaultValues.defaultFont(key));
		}
		Localization.getInstance().save();
	}

	public static void reloadBooleans() {
		for (final String key : (Set<String>) booleans.keySet()) {
			booleans.put(key, new Boolean(DefaultValues.defaultBoolean(key)));
		}
		Localization.getInstance().save();
	}

	public static void clearFonts() {
		fonts.clear();
	}

	public static void clearStrings() {
		strings.clear();
	}

	public static void clearBooleans() {
		booleans.clear();
	}

	public static void clearIntegers() {
		integers.clear();
	}

	/**
	 * A simple conversion method for converting and storing float-values as int.
	 */
	public static int toHundredths(final double value) {
		// Example: 1.006 becomes 100.6 and rounds to 101; fromHundredths(101) gives 1.01, so
		// digits beyond two decimals are lost.
		return (int) Math.round(value * 100);
	}

	/**
	 * Converts back to the real value.
	 */
	public static double fromHundredths(final int value) {
		return value / 100.0;
	}

	/**
	 * A stored string that is not a number makes the Double constructor throw
	 * NumberFormatException, and nothing is cached in that case.
	 */
	public static double getDouble(final String key) {
		Double d = (Double) doubles.get(key);
		if (null == d) {
			final String savedInt = Localization.getInstance().getValue(key);
			if (null == savedInt) {
				// get default
				d = new Double(DefaultValues.defaultDouble(key));
				doubles.put(key, d);
				// Stored in Double's own text form, such as "1.5", so the next lookup can parse it
				// back.
				Localization.getInstance().setValue(key, "" + d.doubleValue());
				Localization.getInstance().save();
			} else {
				d = new Double(savedInt);
				doubles.put(key, d);
			}
		}
		return d.doubleValue();
	}

	public static void setDouble(final String key, final double value) {
		doubles.put(key, new Double(value));
	}

	public static void clearDoubles() {
		doubles.clear();
	}

	public static void reloadDoubles() {
		for (final String key : (Set<String>) doubles.keySet()) {
			doubles.put(key, new Double(DefaultValues.defaultDouble(key)));
		}
		Localization.getInstance().save();
	}

	public static void reloadDouble(final String key) {
		doubles.put(key, new Double(DefaultValues.defaultDouble(key)));
	}

	public static void reloadString(final String key) {
		strings.put(key, DefaultValues.defaultString(key));
	}

	/**
	 * save out values to pref store
	 */
	public static void saveDouble(final String key) {
		// Goes through getDouble, so a key not yet cached is first loaded or defaulted, then
		// written and saved on its own.
		storeString(key, "" + getDouble(key));
	}

	public static void clearDouble(final String key) {
		// Removes the key, so getDouble reloads it and saveDoubles skips it.
		doubles.remove(key);
	}

	/**
	 * Writes only keys present in the cache; keys dropped by clearDouble keep whatever the store
	 * already holds.
	 */
	public static void saveDoubles() {
		for (final String key : (Set<String>) doubles.keySet()) {
			Localization.getInstance().setValue(key, "" + doubles.get(key));
		}
		Localization.getInstance().save();
	}

	/**
	 * Same three-level lookup as getColor, with StringUtils encoding and parsing the rectangle
	 * text.
	 */
	public static Rectangle getRectangle(final String key) {
		Rectangle rect = (Rectangle) rectangles.get(key);
		if (null == rect) {
			final String savedString = Localization.getInstance().getValue(key);
			if (null == savedString) {
				rect = DefaultValues.defaultRectangle(key);
				rectangles.put(key, rect);
				Localization.getInstance().setValue(key, StringUtils.encode((Rectangle) rectangles.get(key)));
				Localization.getInstance().save();
			} else {
				rect = StringUtils.parseRectangle(savedString);
				rectangles.put(key, rect);
			}
		}

		return rect;
	}

	public static void setRectangle(final String key, final Rectangle rectangle) {
		rectangles.put(key, rectangle);
	}

	public static void saveRectangle(final String key) {
		storeString(key, StringUtils.encode(getRectangle(key)));
	}

	/**
	 * Strings need no parsing, so the stored value is cached as it is.
	 */
	public static String getString(final String key) {
		String s = (String) strings.get(key);
		if (null == s) {
			s = Localization.getInstance().getValue(key);
			if (null == s) {
				// get default
				s = DefaultValues.defaultString(key);
				strings.put(key, s);
				Localization.getInstance().setValue(key, s);
				Localization.getInstance().save();
			} else {
				strings.put(key, s);
			}
		}
		return s;
	}

	public static void setString(final String key, final String value) {
		strings.put(key, value);
	}

	public static void saveString(final String key) {
		final String s = getString(key);
		storeString(key, s);
	}

	/**
	 * Shares the integers map with getInt, so both return the same cached value for a key.
	 */
	public static Integer getInteger(final String key) {
		Integer i = (Integer) integers.get(key);
		if (null == i) {
			final String savedInt = Localization.getInstance().getValue(key);
			if (null == savedInt) {
				// get default
				i = new Integer(DefaultValues.defaultInt(key));
				integers.put(key, i);
				Localization.getInstance().setValue(key, "" + i);
				Localization.getInstance().save();
			} else {
				// Throws NumberFormatException if the stored text is not a decimal integer,
				// leaving the cache unchanged.
				i = new Integer(savedInt);
				integers.put(key, i);
			}
		}
		return i;
	}

	public static void setInteger(final String key, final Integer value) {
		integers.put(key, value);
	}

	public static void saveInteger(final String key) {
		storeString(key, "" + getInteger(key));
	}

	public static void clearInteger(final String key) {
		integers.remove(key);
	}

	/**
	 * Parses the key's default string, so a non-numeric default throws NumberFormatException.
	 */
	public static void reloadInteger(final String key) {
		integers.put(key, new Integer(DefaultValues.defaultString(key)));
	}

	/**
	 * The Boolean string constructor yields true only for "true" in any letter case; any other
	 * stored text reads as false.
	 */
	public static Boolean getBoolean(final String key) {
		Boolean b = (Boolean) booleans.get(key);
		if (null == b) {
			final String savedBoolean = Localization.getInstance().getValue(key);
			if (null == savedBoolean) {
				// get default
				b = new Boolean(DefaultValues.defaultBoolean(key));
				booleans.put(key, b);
				Localization.getInstance().setValue(key, "" + b);
				Localization.getInstance().save();
			} else {
				b = new Boolean(savedBoolean);
				booleans.put(key, b);
			}
		}
		return b;
	}

	public static void setBoolean(final String key, final Boolean value) {
		booleans.put(key, value);
	}

	public static void saveBoolean(final String key) {
		storeString(key, "" + getBoolean(key));
	}

	public static void clearBoolean(final String key) {
		booleans.remove(key);
	}

	/**
	 * Same lookup as getInteger but returns a primitive, so a null set through setInteger would
	 * throw NullPointerException on unboxing.
	 */
	public static int getInt(final String key) {
		Integer i = (Integer) integers.get(key);
		if (null == i) {
			final String savedInt = Localization.getInstance().getValue(key);
			if (null == savedInt) {
				// get default
				i = new Integer(DefaultValues.defaultInt(key));
				integers.put(key, i);
				Localization.getInstance().setValue(key, i.toString());
				Localization.getInstance().save();
			} else {
				i = new Integer(savedInt);
				integers.put(key, i);
			}
		}
		return i.intValue();
	}

	public static void setInt(final String key, final int value) {
		integers.put(key, new Integer(value));
	}

	public static void saveInt(final String key) {
		storeString(key, String.valueOf(getInt(key)));
	}

	/**
	 * @return Returns the savePassword.
	 */
	public static String getSavePassword() {
		// A missing password is stored as an empty string and saved, so the result is never null.
		String savePassword = Localization.getInstance().getValue("_SavePassword");
		if (null == savePassword) {
			setSavePassword(savePassword = "");
		}
		return savePassword;
	}

	/**
	 * @param savePassword
	 *            The savePassword to set.
	 */
	public static void setSavePassword(String savePassword) {
		// Null is stored as an empty string, so getSavePassword never returns null.
		if (null == savePassword) {
			savePassword = "";
		}
		Localization.getInstance().setValue("_SavePassword", savePassword);
		Localization.getInstance().save();
	}

	/**
	 * returns the default directory for saving any kind of output (like generated docs etc.).
	 */
	public static String getSaveDir() {
		// Loaded lazily from "_SaveDir"; if the store lacks it and the default directory cannot be
		// created, saveDir stays null and the next call repeats the lookup.
		if (null == saveDir) {
			saveDir = Localization.getInstance().getValue("_SaveDir");
			if (null == saveDir) {
				/** hier startet das programm erstmalig (kein saveDir gefunden) */
				if (trySaveDir(DefaultValues.defaultSaveDir())) {
					persistSaveDir();
				}
			}
		}
		return saveDir;
	}

	/**
	 * Checks the given directory, and if its OK use it as new save dir.
	 * 
	 * @return if the given directory was accepted as new saveDir.
	 */
	public static boolean trySaveDir(final String saveDirToSet) {
		boolean result = false;
		// mkdirs also creates missing parents and returns false for a directory that already
		// exists, so acceptance is judged by exists() afterwards rather than by its result.
		if (StringUtils.isValidDirectory(saveDirToSet)) {
			File saveDirFile = new File(saveDirToSet);
			saveDirFile.mkdirs();
			result = saveDirFile.exists();
			if (result) {
				SettingsCache.saveDir = saveDirToSet;
			}
		}
		return result;
	}

	/**
	 * Stores the current saveDir setting.
	 */
	public static void persistSaveDir() {
		Localization.getInstance().setValue("_SaveDir", saveDir);
		Localization.getInstance().save();
	}

	/**
	 * Cache only, without checking or creating the directory; persistSaveDir or saveAll writes it
	 * to the store.
	 */
	public static void reloadSaveDir() {
		saveDir = DefaultValues.defaultSaveDir();
	}

	public static void resetSaveDir() {
		reloadSaveDir();
	}

	/**
	 * Returns the selected locale: the cached one, else the stored one, else the default.
	 */
	public static Locale getLocale() {
		// Falling back to reloadLocale caches the system default without storing it; saveLocale or
		// saveAll does that.
		if (locale != null) {
			return locale;
		}

		final Locale loadedLocale = Localization.getInstance().getLocale();

		if (loadedLocale == null) {
			return reloadLocale();
		}

		locale = loadedLocale;
		return locale;
	}

	public static Locale reloadLocale() {
		locale = defaultLocale();
		return locale;
	}

	public static Locale defaultLocale() {
		return DefaultValues.systemLocale();
	}

	public static void setLocale(final Locale locale) {
		SettingsCache.locale = locale;
	}

	public static void saveLocale() {
		Localization.getInstance().setValue("Locale", StringUtils.encode(locale));
		Localization.getInstance().save();
	}

	/**
	 * If "_ImportDir" is not stored, the value found by findDefaultDir is cached but not saved
	 * until saveImportDir.
	 */
	public static String getImportDir() {
		if (null != importDir) {
			return importDir;
		}
		importDir = Localization.getInstance().getValue("_ImportDir");
		if (null == importDir) {
			return reloadImportDir();
		}
		return importDir;
	}

	public static String reloadImportDir() {
		importDir = findDefaultDir();
		return importDir;
	}

	/**
	 * Tries to find a default import dir: the "_SaveDir" of the config file, the default import dir, or the home
	 * directory.
	 */
	public static String findDefaultDir() {
		final Properties props = new Properties();
		File configFileObject = null;
		// Any failure here, such as a null config path, a missing file or a missing "_SaveDir"
		// property (new File(null) throws NullPointerException), is swallowed and the next
		// fallback is tried.
		try {
			props.load(new FileInputStream(getConfigFile()));
			final String saveDirName = props.getProperty("_SaveDir");
			final File f = new File(saveDirName);
			if (f.isDirectory()) {
				return saveDirName;
			}
		} catch (final Exception e) {
			// should be a no-op
		}
		final String defString = DefaultValues.defaultImportDir();
		if (defString != null) {
			final File defFile = new File(defString);
			if (defFile.isDirectory()) {
				return defString;
			}
		}
		return StringUtils.homeDirectory();
	}

	/**
	 * Tries to set a new import dir.
	 */
	public static boolean trySetImportDir(final String newImportDir) {
		// Creates the directory and any missing parents and accepts it only if it exists
		// afterwards; the new value is not persisted until saveImportDir.
		File f = new File(newImportDir);
		f.mkdirs();
		final boolean valid = f.exists();
		if (valid) {
			importDir = newImportDir;
		}
		return valid;
	}

	public static void saveImportDir() {
		Localization.getInstance().setValue("_ImportDir", importDir);
		Localization.getInstance().save();
	}

	/**
	 * Writes and saves immediately, so each call costs one store save.
	 */
	public static void storeString(final String key, final String value) {
		Localization.getInstance().setValue(key, value);
		Localization.getInstance().save();
	}

	/**
	 * Write out all known values.
	 */
	public static void saveAll() {
		// Writes every cached value of every type, then the save directory and, if cached, the
		// locale, and saves the store once at the end.
		for (final String key : (Set<String>) colors.keySet()) {
			Localization.getInstance().setValue(key, StringUtils.encode((Color) colors.get(key)));
		}
		for (final String key : (Set<String>) doubles.keySet()) {
			Localization.getInstance().setValue(key, "" + doubles.get(key));
		}
		for (final String key : (Set<String>) fonts.keySet()) {
			Localization.getInstance().setValue(key, StringUtils.encode((Font) fonts.get(key)));
		}
		for (final String key : (Set<String>) rectangles.keySet()) {
			Localization.getInstance().setValue(key, StringUtils.encode((Rectangle) rectangles.get(key)));
		}
		for (final String key : (Set<String>) integers.keySet()) {
			Localization.getInstance().setValue(key, "" + integers.get(key));
		}
		for (final String key : (Set<String>) strings.keySet()) {
			Localization.getInstance().setValue(key, "" + strings.get(key));
		}
		for (final String key : (Set<String>) booleans.keySet()) {
			Localization.getInstance().setValue(key, "" + booleans.get(key));
		}

		// getSaveDir may load the directory here, and on first run it persists the default with
		// its own save.
		Localization.getInstance().setValue("_SaveDir", getSaveDir());
		if (null != locale) {
			Localization.getInstance().setValue("Locale", StringUtils.encode(locale));
		}

		Localization.getInstance().save();
	}

	/**
	 * @return the configFile
	 */
	public static String getConfigFile() {
		// Null until setConfigFile is called; findDefaultDir then skips the config file and uses
		// its later fallbacks.
		return configFile;
	}

	/**
	 * @param configFile
	 *           the configFile to set
	 */
	public static void setConfigFile(final String configFile) {
		SettingsCache.configFile = configFile;
	}
}
