package ch.talterio.jfw;

import java.awt.Component;

/**
 * The framework's message boxes ({@link MessageBox}) under the name gr.nat calls them by, with the
 * call forms only gr.nat uses. Texts are resource keys with optional {0}-arguments.
 */
public class MessageUtil extends MessageBox {

	/**
	 * Only static helpers; the constructor is protected so no instance is needed.
	 */
	protected MessageUtil() {
	}

	/**
	 * The title comes first, then the key and its arguments, as in showError.
	 */
	public static void showErrorWithArgs(Component parent, Object title, String key, Object[] args) {
		showError(parent, title, key, args);
	}

	/** An error box titled with the program name. */
	public static void showError(Component parent, String key, Object[] args) {
		// The null title makes the box show the program name.
		showError(parent, (Object) null, key, args);
	}

	/** An error box without owner. */
	public static void showFormattedError(String title, String key, Object[] args) {
		showError((Component) null, title, key, args);
	}

	/** Option box in the order message type, option type; returns the chosen option index. */
	public static int show(Component parent, Object title, String key, int messageType, int optionType) {
		// Same as showOptionMessage without arguments; the message type comes before the option
		// type.
		return showOptionDialog(parent, title, key, null, messageType, optionType);
	}

	public static int showOptionMessage(Component parent, Object title, String key, int messageType, int optionType) {
		return showOptionDialog(parent, title, key, null, messageType, optionType);
	}

	public static int showOptionMessage(Component parent, Object title, String key, Object[] args, int messageType,
			int optionType) {
		return showOptionDialog(parent, title, key, args, messageType, optionType);
	}

	public static int showConfirmDialog(Component parent, Object title, String key, Object[] args, int messageType,
			int optionType) {
		return showConfirm(parent, title, key, args, messageType, optionType);
	}

	/** A message box; the title argument is the application's resources, so the program name is the title. */
	public static void showOwnedMessage(Component parent, Object resources, String key) {
		// The resources object goes where the title is expected, which yields the program name as
		// the title.
		showMessage(parent, resources, key);
	}

	public static void showMessageKey(String title, String key, Object[] args) {
		showMessage((Component) null, title, key, args);
	}

	public static void showInfoMessage(Component parent, Object title, String key) {
		showInfo(parent, title, key);
	}

	/** A message box over the active window. */
	public static void showGlobalMessage(String title, String key) {
		// With a null owner the framework puts the box over the active window.
		showMessage((Component) null, title, key);
	}

	/** Shows the wait window with the text of the key until {@link #hideWait()}. */
	public static void showWait(String key) {
		// Pair each showWait with hideWait, best in a finally block, or the wait window stays
		// open.
		showProgress(key);
	}

	public static void hideWait() {
		hideProgress();
	}
}
