package ch.talterio.jfw;

/**
 * Another name of the program texts: the same store as {@link ResourceManager}.
 */
public class Messages extends ResourceManager {

	/**
	 * This is an instance of its own, apart from ResourceManager's. The locale and the bundle list
	 * are static, so every name reads the same texts.
	 */
	private static Messages instance;

	protected Messages() {
	}

	/**
	 * Creation is synchronized so that two threads cannot each make an instance.
	 */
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

	/** Asks a question (title text, message resource key); returns the JOptionPane answer. */
	public static int showOptionDialog(String title, String key, int messageType, int optionType) {
		return MessageBox.showQuestion(title, key, messageType, optionType);
	}

	/** Shows a message box over the component (title text, message resource key). */
	public static void showMessageDialog(java.awt.Component parent, String title, String key) {
		MessageBox.showMessageDialog(parent, title, key);
	}
}
