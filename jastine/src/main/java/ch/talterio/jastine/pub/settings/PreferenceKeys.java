package ch.talterio.jastine.pub.settings;

/**
 * Preference keys of the programs' information dialogs (user preferences).
 */
public interface PreferenceKeys extends ch.talterio.jastine.PreferenceKeys {
	/** Zoom of the information dialog's HTML page (program 001). */
	String ZOOM_FACTOR = "infodialog.zoom";
	/** Zoom of the information dialog's HTML page (program 002). */
	String INFO_DIALOG_ZOOM = "infodialog.zoom";
}
