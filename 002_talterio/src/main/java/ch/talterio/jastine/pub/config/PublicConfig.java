package ch.talterio.jastine.pub.config;

import ch.talterio.jfw.Settings;

/**
 * Vorgaben des Programms in den Einstellungen: was hier gesetzt wird, gilt, bis der Benutzer einen
 * eigenen Wert speichert. Dazu die Schlüssel der öffentlichen Einstellungen.
 */
public class PublicConfig {

	/** Anzahl Tage, während der automatisch gesicherte Dateien aufbewahrt werden. */
	public static final String AUTOSAVE_KEEP_DAYS = "autosave.keepdays";
	/** Ob Dateien der Vorperiode geöffnet werden dürfen. */
	public static final String PREVIOUS_PERIOD_ENABLED = "jastine.pub.vorperiode.enabled";
	/** Ob die zuletzt verwendeten Dateien im Menü Datei erscheinen. */
	public static final String RECENT_FILES_ENABLED = "lastusedliste.show";
	/** Ob die Start-Richtlinien beim Start gezeigt werden. */
	public static final String SHOW_START_GUIDELINES = "richtliniendlg.start.show";

	private static PublicConfig instance = null;

	private PublicConfig() {
		// These are defaults only: a value the user has saved takes precedence over them.
		setProperty(AUTOSAVE_KEEP_DAYS, "30");
		setProperty(RECENT_FILES_ENABLED, "true");
		setProperty(SHOW_START_GUIDELINES, "true");
		// Dateien der Vorperiode (softaxj20) werden beim Öffnen übernommen
		setProperty(PREVIOUS_PERIOD_ENABLED, "true");
		// Gemeinde-Lizenz (Community) gemäss Lizenz; ohne geprüfte Lizenz "false"
		setProperty(ch.talterio.jastine.pub.gr.jur.license.LicenseInfo.COMMUNITY_KEY,
				ch.talterio.jastine.pub.gr.jur.license.LicenseInfo.getInstance().getValue(
						ch.talterio.jastine.pub.gr.jur.license.LicenseInfo.COMMUNITY_KEY));
		// Trennerposition der PDF-Hilfefenster (Wegleitung, Anleitung)
		setProperty("integer.split.wegleitung", "200");
		setProperty("integer.split.anleitung", "200");
	}

	public static synchronized PublicConfig getInstance() {
		// The defaults are set on the first call, so a Settings read before it sees none of them.
		if (instance == null) {
			instance = new PublicConfig();
		}
		return instance;
	}

	/** Setzt die Vorgabe des Programms für den Schlüssel. */
	public void setProperty(String key, String value) {
		Settings.getInstance().setDefault(key, value);
	}

	/** Der geltende Wert des Schlüssels (eigener Wert oder Vorgabe). */
	public String getProperty(String key) {
		return Settings.getInstance().getProperty(key);
	}
}
