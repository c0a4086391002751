package ch.talterio.jastine.pub.config;

/**
 * Keys of the settings in which gr.nat's main window keeps the sizes of its parts.
 */
public final class SettingKeys {

	/** Size of the attachments panel below the form list. */
	public static final String FORM_VIEW_SIZE = "frame.size.beilagen";
	/** Size of the check results when shown below the form. */
	public static final String VALIDATION_SIZE_BELOW = "frame.size.pruefung.unten";
	/** Size of the check results when shown right of the form. */
	public static final String VALIDATION_SIZE_EAST = "frame.size.pruefung.rechts";

	/**
	 * No instances. The keys must stay as they are, or sizes already kept in the settings are
	 * lost.
	 */
	private SettingKeys() {
	}
}
