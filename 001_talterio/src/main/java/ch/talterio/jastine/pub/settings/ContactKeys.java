package ch.talterio.jastine.pub.settings;

/**
 * Keys of the user settings that hold the fiduciary's contact data (sent with a deadline
 * extension request).
 */
public final class ContactKeys {

	/**
	 * These strings are the stored settings' names. Renaming one loses the value saved under the
	 * old key.
	 */
	public static final String NAME = "fristerstreckung.contact.name";
	public static final String FIRST_NAME = "fristerstreckung.contact.firstname";
	public static final String ADDRESS = "fristerstreckung.contact.address";
	public static final String ZIP = "fristerstreckung.contact.zip";
	public static final String CITY = "fristerstreckung.contact.city";
	public static final String PHONE = "fristerstreckung.contact.phone";
	public static final String MAIL = "fristerstreckung.contact.mail";

	private ContactKeys() {
	}
}
