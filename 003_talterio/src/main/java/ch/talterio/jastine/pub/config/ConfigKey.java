package ch.talterio.jastine.pub.config;

import ch.talterio.jfw.UserSettings;

/**
 * Keys of the vs.nat program settings, and the defaults the program sets at start.
 */
public class ConfigKey {

	/**
	 * Of these keys, only DATA_INIT_MODE and the two vertreter keys start with RESET_KEYS. The
	 * autosaver, treuhand, frame, richtlinien, drucken and pdf keys do not.
	 */
	public static final String AUTOSAVE_INTERVAL = "autosaver.interval";
	public static final String DATA_INIT_MODE = "jastine.pub.datainit.mode";
	public static final String DEFAULT_REPRESENTATIVE = "jastine.pub.vertreter.default";
	public static final String REPRESENTATIVE_EDITABLE = "jastine.pub.vertreter.editable";

	public static final String FIDUCIARY_MODULE = "treuhand.modul";
	public static final String FIDUCIARY_MODE = "treuhand.modus";
	public static final String FIDUCIARY_COMPANY = "treuhand.firma";
	public static final String FIDUCIARY_ADDRESS = "treuhand.adresse";
	public static final String FIDUCIARY_CITY = "treuhand.ort";
	public static final String FIDUCIARY_PHONE = "treuhand.telefon";
	public static final String FIDUCIARY_EMAIL = "treuhand.email";

	public static final String LIST_STERK_COMPLETED = "treuhand.liststerk.abgeschlossen";
	public static final String LIST_STERK_RUNNING = "treuhand.liststerk.laufend";
	public static final String LIST_STERK_CSV_NAME = "treuhand.liststerk.csvname";

	public static final String MAIN_SIZE = "frame.size.arbeitsbereich";
	public static final String HORIZONTAL_VALIDATION_SIZE = "frame.size.validierung.horizontal";
	public static final String VERTICAL_VALIDATION_SIZE = "frame.size.validierung.vertikal";

	public static final String SHOW_START_GUIDELINES = "richtlinien.start.anzeigen";
	public static final String SHOW_PRINT_GUIDELINES = "richtlinien.drucken.anzeigen";
	public static final String SAVE_PDF = "drucken.pdf.speichern";
	public static final String SAVE_AS_PDF = "drucken.pdf.speichernals";
	public static final String PRINT_VV = "drucken.vv";
	public static final String SCALE = "pdf.viewer.scale";

	/** Prefix of the program's own settings, reset together by the options dialog. */
	public static final String RESET_KEYS = "jastine.pub.";
	/** Prefix of the settings shared by all programs, reset together by the options dialog. */
	public static final String GLOBAL_RESET_KEYS = "jastine.global.";

	private static ConfigKey instance;

	/**
	 * Created lazily under the class lock. It holds no state, since defaults go straight to
	 * UserSettings.
	 */
	public static synchronized ConfigKey getInstance() {
		if (instance == null) {
			instance = new ConfigKey();
		}
		return instance;
	}

	/** Sets the value a setting has as long as the user has not set one. */
	public void setDefault(String key, String value) {
		UserSettings.getInstance().setDefault(key, value);
	}
}
