/*
 * Supplies the fallback values for settings by reading keys from the PubDefaultProperties
 * singleton and converting the text. Every typed method goes through defaultString, so a missing
 * key reaches each converter as null.
 */
package ch.talterio.jastine;

import ch.talterio.jastine.pub.defaults.PubDefaultProperties;
import ch.talterio.jfw.util.StringUtils;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;
import java.util.Locale;

/**
 * Default values of the settings SettingsCache falls back to when the user has none stored: the
 * values of the pub default properties (JstPubDefaults.properties).
 */
final class DefaultValues {

	private DefaultValues() {
	}

	static String defaultString(String key) {
		return PubDefaultProperties.getInstance().getProperty(key);
	}

	static Color defaultColor(String key) {
		return StringUtils.parseColor(defaultString(key));
	}

	static Font defaultFont(String key) {
		return StringUtils.parseFont(defaultString(key));
	}

	static Rectangle defaultRectangle(String key) {
		return StringUtils.parseRectangle(defaultString(key));
	}

	static double defaultDouble(String key) {
		String value = defaultString(key);
		// A missing key gives 0, but a present value that is not a number, such as "12px", throws
		// NumberFormatException; surrounding blanks are trimmed first.
		return value == null ? 0d : Double.parseDouble(value.trim());
	}

	static int defaultInt(String key) {
		String value = defaultString(key);
		return value == null ? 0 : Integer.parseInt(value.trim());
	}

	static boolean defaultBoolean(String key) {
		// Boolean.valueOf is true only for "true" in any letter case, so a missing key or "yes"
		// gives false.
		return Boolean.valueOf(defaultString(key)).booleanValue();
	}

	static String defaultSaveDir() {
		return defaultString(PubDefaultProperties.SAVE_DIR);
	}

	static String defaultImportDir() {
		return defaultString(PubDefaultProperties.IMPORT_DIR);
	}

	static Locale systemLocale() {
		return Locale.getDefault();
	}
}
