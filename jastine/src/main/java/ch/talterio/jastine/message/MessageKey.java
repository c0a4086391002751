package ch.talterio.jastine.message;

/**
 * A message text given by its bundle (base name) and key.
 */
public class MessageKey {

	private final String bundle;
	private final String key;

	/**
	 * Both parts are stored as given, without null checks.
	 */
	public MessageKey(String bundle, String key) {
		this.bundle = bundle;
		this.key = key;
	}

	public String getBundle() {
		return bundle;
	}

	public String getKey() {
		return key;
	}
}
