/*
 * Turns resource keys into dialog text and shows Swing question dialogs, message boxes and
 * non-modal wait windows. Every question method ends in the full showOptionDialog and every
 * message method in box; both use text for the message, title for the caption and owner for the
 * parent window. The many overloads only reorder or default these arguments. The two static
 * windows, progress and busyWindow, each hold at most one wait window. showProgress works on the
 * calling thread, while showBusy and hideBusy are queued on the event thread.
 */
package ch.talterio.jfw;

import java.awt.Component;
import java.awt.Frame;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JOptionPane;

/**
 * Message and question boxes of the framework. Texts are resource keys (with optional
 * {0}-arguments); the title argument is a title key, the application's resources (then the
 * program name is the title) or the owner window. Questions return JOptionPane's option index.
 */
public class MessageBox {

	/**
	 * Created eagerly, but every public method is static and the class has no instance fields, so
	 * the instance carries no state.
	 */
	private static final MessageBox INSTANCE = new MessageBox();

	/**
	 * Protected so that MessageDialogs can extend the class.
	 */
	protected MessageBox() {
	}

	public static MessageBox getInstance() {
		return INSTANCE;
	}

	/**
	 * Resolves the key through the shared text store, whose getString returns the key itself when
	 * no text exists. A null key gives "", and an empty key is kept as it is without a lookup.
	 * With arguments, the text is run through MessageFormat: a text "File {0}" with args {"a.pdf"}
	 * gives "File a.pdf". If the text is not a valid pattern, the IllegalArgumentException is
	 * caught and the unformatted text is shown.
	 */
	static String text(String key, Object[] args) {
		if (key == null) return "";
		String text = key.isEmpty() ? key : Messages.getInstance().getString(key);
		if (args != null && args.length > 0 && text != null) {
			try {
				text = MessageFormat.format(text, args);
			} catch (IllegalArgumentException e) {
				// text without format pattern: shown as it is
			}
		}
		return text;
	}

	/**
	 * Only a String is treated as a title key, and an empty string stays an empty title. Null, a
	 * Component or any other object gives the text of "_ProgramName".
	 */
	private static String title(Object title) {
		if (title instanceof String) return text((String) title, null);
		return text("_ProgramName", null);
	}

	/**
	 * Picks the dialog parent in this order: an explicit parent, then a title that is itself a
	 * Component, then the first active Frame. A null result lets JOptionPane use its default
	 * frame.
	 */
	private static Component owner(Component parent, Object title) {
		if (parent != null) return parent;
		if (title instanceof Component) return (Component) title;
		for (Frame f : Frame.getFrames())
			if (f.isActive()) return f;
		return null;
	}

	/** Shows a box with the given option set; returns the chosen option index (-1 when closed). */
	public static int showOptionDialog(Component parent, Object title, String key, Object[] args, int messageType,
			int optionType, Icon icon, Object initialValue, Object option1, Object option2, Object option3,
			Object option4) {
		// Only non-null options are collected, so the returned index counts positions among them.
		// With option1 "_Ja", option2 null and option3 "_Nein", the list has two entries and
		// choosing the third argument returns 1. String options are replaced by their texts; other
		// objects are passed to JOptionPane unchanged.
		List<Object> options = new ArrayList<Object>();
		for (Object o : new Object[] { option1, option2, option3, option4 })
			if (o != null) options.add(o instanceof String ? text((String) o, null) : o);
		// Without any option, the buttons follow from optionType through defaultOptions.
		Object[] opts = options.isEmpty() ? defaultOptions(optionType) : options.toArray();
		// An Integer initialValue below the option count preselects that option; anything else,
		// including null, preselects the first one.
		Object initial = initialValue instanceof Integer && ((Integer) initialValue) < opts.length
				? opts[(Integer) initialValue] : opts[0];
		// JOptionPane returns the index in opts of the pressed button, or -1 when the box is
		// closed.
		return JOptionPane.showOptionDialog(owner(parent, title), text(key, args), title(title), optionType,
				messageType, icon, opts, initial);
	}

	/**
	 * Builds the buttons for the option type, with texts from the store. The result is a position
	 * in this array: under YES_NO_OPTION, Yes and No return 0 and 1, and under OK_CANCEL_OPTION,
	 * Cancel returns 1.
	 */
	private static Object[] defaultOptions(int optionType) {
		switch (optionType) {
		case JOptionPane.YES_NO_OPTION:
			return new Object[] { text("_Ja", null), text("_Nein", null) };
		case JOptionPane.YES_NO_CANCEL_OPTION:
			return new Object[] { text("_Ja", null), text("_Nein", null), text("_buttonCancel", null) };
		case JOptionPane.OK_CANCEL_OPTION:
			return new Object[] { text("_buttonOk", null), text("_buttonCancel", null) };
		// DEFAULT_OPTION and any other type get a single OK button.
		default:
			return new Object[] { text("_buttonOk", null) };
		}
	}

	/**
	 * Shorthand with no icon, no initial value and no explicit options, so the buttons come from
	 * defaultOptions.
	 */
	public static int showOptionDialog(Component parent, Object title, String key, Object[] args, int messageType,
			int optionType) {
		return showOptionDialog(parent, title, key, args, messageType, optionType, null, null, null, null, null, null);
	}

	public static int showOptionDialog(Component parent, Object title, String key, int messageType, int optionType) {
		return showOptionDialog(parent, title, key, null, messageType, optionType);
	}

	public static int showOptionDialog(Object title, String key, Object[] args, int messageType, int optionType) {
		return showOptionDialog(null, title, key, args, messageType, optionType);
	}

	public static int showFormattedOptionDialog(Component parent, Object title, String key, Object[] args,
			int messageType, int optionType) {
		return showOptionDialog(parent, title, key, args, messageType, optionType);
	}

	/** Question with Yes/No (or the given option type); returns the option index. */
	public static int showConfirm(Component parent, Object title, String key, Object[] args, int messageType,
			int optionType) {
		return showOptionDialog(parent, title, key, args, messageType, optionType);
	}

	public static int showConfirm(Component parent, Object title, String key, int messageType, int optionType) {
		return showOptionDialog(parent, title, key, null, messageType, optionType);
	}

	public static int showConfirm(Object title, String key, int messageType, int optionType) {
		return showOptionDialog(null, title, key, null, messageType, optionType);
	}

	public static int showConfirmation(Component parent, Object title, String key, int messageType, int optionType) {
		return showConfirm(parent, title, key, messageType, optionType);
	}

	public static int showQuestion(Component parent, Object title, String key, Object[] args, int messageType,
			int optionType) {
		return showOptionDialog(parent, title, key, args, messageType, optionType);
	}

	public static int showQuestion(Object title, String key, int messageType, int optionType) {
		return showOptionDialog(null, title, key, null, messageType, optionType);
	}

	public static int askQuestion(Component parent, Object title, String key, int messageType, int optionType) {
		return showOptionDialog(parent, title, key, null, messageType, optionType);
	}

	/**
	 * Modal box with one button that blocks until it is closed and returns nothing; the message
	 * type only chooses the icon.
	 */
	private static void box(Component parent, Object title, String key, Object[] args, int type) {
		JOptionPane.showMessageDialog(owner(parent, title), text(key, args), title(title), type);
	}

	public static void showMessage(Component parent, Object title, String key) {
		box(parent, title, key, null, JOptionPane.INFORMATION_MESSAGE);
	}

	public static void showMessage(Component parent, Object title, String key, Object[] args) {
		box(parent, title, key, args, JOptionPane.INFORMATION_MESSAGE);
	}

	public static void showMessage(Object title, String key) {
		box(null, title, key, null, JOptionPane.INFORMATION_MESSAGE);
	}

	public static void showMessage(Object title, String key, Object[] args) {
		box(null, title, key, args, JOptionPane.INFORMATION_MESSAGE);
	}

	public static void showInfo(Component parent, Object title, String key) {
		box(parent, title, key, null, JOptionPane.INFORMATION_MESSAGE);
	}

	public static void showInfo(Component parent, Object title, String key, Object[] args) {
		box(parent, title, key, args, JOptionPane.INFORMATION_MESSAGE);
	}

	public static void showInfo(Object title, String key) {
		box(null, title, key, null, JOptionPane.INFORMATION_MESSAGE);
	}

	public static void showInfo(Object title, String key, Object[] args) {
		box(null, title, key, args, JOptionPane.INFORMATION_MESSAGE);
	}

	public static void showWarning(Component parent, Object title, String key) {
		box(parent, title, key, null, JOptionPane.WARNING_MESSAGE);
	}

	public static void showWarning(Component parent, Object title, String key, Object[] args) {
		box(parent, title, key, args, JOptionPane.WARNING_MESSAGE);
	}

	public static void showWarning(Object title, String key) {
		box(null, title, key, null, JOptionPane.WARNING_MESSAGE);
	}

	public static void showWarning(Object title, String key, Object[] args) {
		box(null, title, key, args, JOptionPane.WARNING_MESSAGE);
	}

	public static void showWarningMessage(Object title, String key) {
		showWarning(title, key);
	}

	public static void showFormattedWarning(Component parent, Object title, String key, Object[] args) {
		showWarning(parent, title, key, args);
	}

	public static void showError(Component parent, Object title, String key) {
		box(parent, title, key, null, JOptionPane.ERROR_MESSAGE);
	}

	public static void showError(Component parent, Object title, String key, Object[] args) {
		box(parent, title, key, args, JOptionPane.ERROR_MESSAGE);
	}

	public static void showError(Object title, String key) {
		box(null, title, key, null, JOptionPane.ERROR_MESSAGE);
	}

	public static void showError(Object title, String key, Object[] args) {
		box(null, title, key, args, JOptionPane.ERROR_MESSAGE);
	}

	public static void showFormattedError(Component parent, Object title, String key, Object[] args) {
		showError(parent, title, key, args);
	}

	public static void showErrorDialog(Component parent, Object title, String key) {
		showError(parent, title, key);
	}

	/** Option dialog with arguments (e.g. message type 3 question, option type 0 yes/no); returns the option index. */
	public static int show(Component parent, Object title, String key, Object[] args, int messageType, int optionType) {
		return showOptionDialog(parent, title, key, args, messageType, optionType);
	}

	/** Option dialog in the order title, text, message type, option type (as the other show). */
	public static int show(Object title, String key, int messageType, int optionType) {
		return showOptionDialog(null, title, key, null, messageType, optionType);
	}

	public static void show(Component parent, Object title, String key) {
		showMessage(parent, title, key);
	}

	public static void show(Object title, String key) {
		showMessage(title, key);
	}

	public static void showAlert(Object title, String key) {
		showWarning(title, key);
	}

	public static int showOptions(Component parent, Object title, String key, Object[] args, int messageType,
			int optionType, Icon icon, Object initialValue, Object option1, Object option2, Object option3,
			Object option4) {
		return showOptionDialog(parent, title, key, args, messageType, optionType, icon, initialValue, option1, option2,
				option3, option4);
	}

	public static int ask(Component parent, Object title, String key, Object[] args, int messageType, int optionType) {
		return showOptionDialog(parent, title, key, args, messageType, optionType);
	}

	/** Question with arguments; returns the option index. */
	public static int showConfirmDialog(Component parent, Object title, String key, Object[] args, int messageType,
			int optionType) {
		return showOptionDialog(parent, title, key, args, messageType, optionType);
	}

	public static int showConfirmDialog(Component parent, Object title, String key, int messageType, int optionType) {
		return showConfirm(parent, title, key, messageType, optionType);
	}

	public static void showOwnedError(Component parent, Object title, String key) {
		showError(parent, title, key);
	}

	public static void showOwnedErrorWithArgs(Component parent, Object title, String key, Object[] args) {
		showError(parent, title, key, args);
	}

	/**
	 * A null title makes the caption the program name.
	 */
	public static void showMessageBox(Component parent, String key) {
		showMessage(parent, null, key);
	}

	public static void showMessageBox(Component parent, String key, Object[] args) {
		showMessage(parent, null, key, args);
	}

	public static void showMessageDialog(Component parent, Object title, String key) {
		showMessage(parent, title, key);
	}

	public static void showErrorBox(Component parent, String key) {
		showError(parent, null, key);
	}

	public static void showErrorMessage(Component parent, String key) {
		showError(parent, null, key);
	}

	/**
	 * Window of showProgress; because it is static, there is one for the whole program.
	 */
	private static javax.swing.JWindow progress;

	/** Shows a small window with the text of the key until {@link #hideProgress()}. */
	public static void showProgress(String key) {
		// Closes any window left open by an earlier call, so only one wait window exists at a
		// time.
		hideProgress();
		javax.swing.JLabel label = new javax.swing.JLabel(text(key, null));
		label.setBorder(javax.swing.BorderFactory.createCompoundBorder(
				javax.swing.BorderFactory.createLineBorder(java.awt.Color.GRAY),
				javax.swing.BorderFactory.createEmptyBorder(15, 25, 15, 25)));
		// With null for both arguments, the owner is the active Frame, or null when none is
		// active.
		Component owner = owner(null, null);
		// A null owner makes JWindow use its shared hidden owner frame.
		progress = new javax.swing.JWindow(owner instanceof java.awt.Window ? (java.awt.Window) owner : null);
		progress.getContentPane().add(label);
		progress.pack();
		progress.setLocationRelativeTo(owner);
		progress.setVisible(true);
		// Paints the label at once, because the window is shown on the caller's thread and a
		// normal repaint could wait until the caller's work has finished.
		label.paintImmediately(label.getBounds());
	}

	/** The wait window of {@link #showProgress(String)}; the owner is only named by the caller. */
	public static void showProgress(Component parent, String key) {
		// The parent is ignored; the owner is found as in showProgress(String).
		showProgress(key);
	}

	/**
	 * Does nothing when no window is open. Setting the field to null keeps a second call from
	 * disposing the window again.
	 */
	public static void hideProgress() {
		if (progress != null) {
			progress.dispose();
			progress = null;
		}
	}

	public static void showFormattedMessage(Component parent, Object title, String key, Object[] args) {
		showMessage(parent, title, key, args);
	}

	/**
	 * Window of showBusy; it is only read and written inside runnables that showBusy and hideBusy
	 * queue on the event thread.
	 */
	private static javax.swing.JWindow busyWindow;

	/**
	 * Shows a small window with the text while a longer piece of work runs (not modal: the caller
	 * goes on); {@link #hideBusy()} closes it.
	 */
	public static void showBusy(final Component parent, final String key) {
		// Queued on the event thread, so this method returns before the window exists. A hideBusy
		// called afterwards is queued behind it and still closes the window, because invokeLater
		// runs its tasks in order.
		javax.swing.SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				hideBusyNow();
				// getWindowAncestor gives the window holding the parent; when the parent is itself
				// a Window, the next line uses it directly.
				java.awt.Window owner = parent == null ? null : javax.swing.SwingUtilities.getWindowAncestor(parent);
				if (parent instanceof java.awt.Window) owner = (java.awt.Window) parent;
				busyWindow = new javax.swing.JWindow(owner);
				javax.swing.JLabel label = new javax.swing.JLabel(text(key, null));
				label.setBorder(javax.swing.BorderFactory.createCompoundBorder(
						javax.swing.BorderFactory.createLineBorder(java.awt.Color.GRAY),
						javax.swing.BorderFactory.createEmptyBorder(15, 25, 15, 25)));
				busyWindow.getContentPane().add(label);
				busyWindow.pack();
				busyWindow.setLocationRelativeTo(owner);
				busyWindow.setVisible(true);
			}
		});
	}

	/** Closes the window of {@link #showBusy(Component, String)}. */
	public static void hideBusy() {
		// Uses the same queue as showBusy, so it runs after any pending show.
		javax.swing.SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				hideBusyNow();
			}
		});
	}

	/**
	 * Runs only on the event thread; setting the field to null makes the next call do nothing.
	 */
	private static void hideBusyNow() {
		if (busyWindow != null) {
			busyWindow.dispose();
			busyWindow = null;
		}
	}
}
