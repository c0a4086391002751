package ch.talterio.jfw;

/**
 * Another name of the program texts: the same store as {@link ResourceManager}.
 */
public class Messages extends ResourceManager {

	private static Messages instance;

	protected Messages() {
	}

	public static synchronized Messages getInstance() {
		if (instance == null) {
			instance = new Messages();
		}
		return instance;
	}

	public static Messages instance() {
		return getInstance();
	}

	public static Messages current() {
		return getInstance();
	}

	/** Shows an error message box (title and text given as resource keys). */
	public static void showError(String titleKey, String messageKey) {
		MessageBox.showError(titleKey, messageKey);
	}
}
