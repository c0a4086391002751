package ch.talterio.jastine.pub.options;

import ch.talterio.jastine.pub.defaults.PubDefaultProperties;

/**
 * Settings keys of the options dialog: the keys of the framework's public defaults.
 */
public final class OptionKeys {

	/** Show the guidelines (news) dialog at start (the key Start reads). */
	public static final String SHOW_START_GUIDELINES_DIALOG = PubDefaultProperties.NEUERUNGSDLG_START_SHOW;
	/** Show the list of recently used files. */
	public static final String SHOW_LAST_USED_LIST = PubDefaultProperties.LASTUSEDLISTE_SHOW;
	/** Program options that "reset to defaults" resets. */
	public static final String[] RESETTABLE_OPTIONS = PubDefaultProperties.PROPERTY_KEYS;
	/** Framework options that "reset to defaults" resets (the dialogs' zoom). */
	public static final String[] RESETTABLE_FRAMEWORK_OPTIONS = PubDefaultProperties.ZOOM_DIALOG_KEYS;

	/**
	 * Holds constants only. The arrays are the same array objects as in PubDefaultProperties, so
	 * writing into one changes both.
	 */
	private OptionKeys() {
	}
}
