package ch.talterio.jastine.pub.settings;

/**
 * The contact data of a deadline extension request as the request reads it: the settings the
 * contact dialog stores ({@link ContactKeys}).
 */
public final class ContactSettings {

	/**
	 * These are aliases of ContactKeys, so the request reads exactly what the dialog writes. As
	 * compile-time constants they are copied into using classes; recompile those after a change.
	 */
	public static final String CONTACT_NAME = ContactKeys.NAME;
	public static final String CONTACT_FIRST_NAME = ContactKeys.FIRST_NAME;
	/** The address line (sent as the request's "Zusatz"). */
	public static final String CONTACT_ADDITION = ContactKeys.ADDRESS;
	public static final String CONTACT_ZIP = ContactKeys.ZIP;
	public static final String CONTACT_CITY = ContactKeys.CITY;
	public static final String CONTACT_PHONE = ContactKeys.PHONE;
	public static final String CONTACT_EMAIL = ContactKeys.MAIL;

	private ContactSettings() {
	}
}
