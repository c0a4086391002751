package ch.talterio.jfw;

import java.util.Locale;

/**
 * Translators for a given language (program 002's blank forms are printed in German, Italian or
 * Romansh whatever the program's language): the program texts read in that locale.
 */
public class TranslatorFactory {

	private static final TranslatorFactory INSTANCE = new TranslatorFactory();

	public static TranslatorFactory instance() {
		return INSTANCE;
	}

	/**
	 * A new translator each call. It reads every text in the given locale, so printed forms keep
	 * that language when the program's language differs.
	 */
	public Translator getTranslator(Locale locale) {
		return new LocaleTranslator(locale);
	}

	/** The program texts in one locale. */
	private static class LocaleTranslator extends Translator {
		private final Locale locale;

		LocaleTranslator(Locale locale) {
			this.locale = locale;
		}

		@Override
		public String translate(String key) {
			return getString(key, locale);
		}

		@Override
		public Locale getLocale() {
			return locale;
		}
	}
}
