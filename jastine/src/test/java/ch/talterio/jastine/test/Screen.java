package ch.talterio.jastine.test;

import ch.talterio.jastine.TaxManager;
import ch.talterio.jastine.form.item.FormField;
import ch.talterio.jastine.form.item.ScaledFontComponent;
import ch.talterio.jastine.model.RecordTable;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

/**
 * The tests' user at the screen of a program: waits for windows, presses buttons and answers file
 * choosers. Each program's tests add their start (a class extending this one).
 */
public class Screen {

	protected Screen() {
	}

	/**
	 * Starts a program with the given user home (main runs its start and gives its main window),
	 * waits for the window and closes the start dialogs (news, restore offer).
	 */
	protected static void start(File home, java.util.concurrent.Callable<Window> main) throws Exception {
		System.setProperty("user.home", home.getPath());
		Window frame = main.call();
		for (int i = 0; i < 600 && !frame.isShowing(); i++) {
			Thread.sleep(100);
		}
		Thread.sleep(2000);
		closeDialogs();
	}

	/** Runs the action (a menu item's of the window) later on the event thread, as choosing it does. */
	protected static void choose(Class<?> action, Window window) {
		SwingUtilities.invokeLater(() -> ((javax.swing.Action) ch.talterio.jfw.action.ActionRegistry.get(action))
				.actionPerformed(new java.awt.event.ActionEvent(window, java.awt.event.ActionEvent.ACTION_PERFORMED, null)));
	}

	/** Closes the dialogs that show. */
	public static void closeDialogs() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isVisible()) {
					w.dispose();
				}
			}
		});
	}

	/** The showing window of that type, or null. */
	public static <T extends Window> T find(Class<T> type) {
		for (Window w : Window.getWindows()) {
			if (type.isInstance(w) && w.isVisible()) {
				return type.cast(w);
			}
		}
		return null;
	}

	/** Waits (20 s at most) for a window of that type. */
	public static <T extends Window> T waitFor(Class<T> type) throws InterruptedException {
		return waitFor(type, 20);
	}

	/** Waits (that many seconds at most) for a window of that type. */
	public static <T extends Window> T waitFor(Class<T> type, int seconds) throws InterruptedException {
		for (int i = 0; i < seconds * 10; i++) {
			T w = find(type);
			if (w != null) {
				return w;
			}
			Thread.sleep(100);
		}
		return null;
	}

	/** Waits (90 s at most: an upload builds its container first) for a dialog whose title holds the text. */
	public static JDialog waitFor(String title) throws InterruptedException {
		for (int i = 0; i < 900; i++) {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isVisible() && ((JDialog) w).getTitle().contains(title)) {
					return (JDialog) w;
				}
			}
			Thread.sleep(100);
		}
		return null;
	}

	/** The first component of that type (a button: with that text) in c, or null. */
	public static <T extends Component> T find(Container c, Class<T> type, String text) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child) && (text == null || text.equals(((AbstractButton) child).getText()))) {
				return type.cast(child);
			}
			if (child instanceof Container) {
				T found = find((Container) child, type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The showing components of that type in c, in order. */
	public static <T> List<T> collect(Container c, Class<T> type) {
		List<T> l = new ArrayList<T>();
		collect(c, type, l);
		return l;
	}

	private static <T> void collect(Container c, Class<T> type, List<T> l) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child) && child.isShowing()) {
				l.add(type.cast(child));
			} else if (child instanceof Container) {
				collect((Container) child, type, l);
			}
		}
	}

	/** Presses the button with that text in w (later, on the event thread: it may open a modal dialog). */
	public static void click(Container w, String text) {
		AbstractButton b = find(w, AbstractButton.class, text);
		SwingUtilities.invokeLater(b::doClick);
	}

	/** Waits for the showing file chooser and approves the files. */
	public static void chooseFiles(File... files) throws Exception {
		JFileChooser chooser = null;
		for (int i = 0; i < 200 && chooser == null; i++) {
			Thread.sleep(100);
			for (Window w : Window.getWindows()) {
				if (w.isVisible() && chooser == null) {
					chooser = find(w, JFileChooser.class, null);
				}
			}
		}
		JFileChooser c = chooser;
		SwingUtilities.invokeAndWait(() -> {
			if (files.length == 1) {
				c.setSelectedFile(files[0]);
			} else {
				c.setSelectedFiles(files);
			}
			c.approveSelection();
		});
	}

	/** Waits (30 s at most) until the file is there. */
	public static boolean waitForFile(File file) throws InterruptedException {
		for (int i = 0; i < 300 && !file.isFile(); i++) {
			Thread.sleep(100);
		}
		return file.isFile();
	}

	/** Waits (3 min at most: a loaded machine) until the program's threads of that name have ended. */
	public static void waitForThreads(String name) throws InterruptedException {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (name.equals(t.getName())) {
				t.join(180000);
			}
		}
	}

	/** The input fields of the form page shown. */
	public static List<FormField> fields() {
		List<FormField> fields = new ArrayList<FormField>();
		for (Component c : ((Container) TaxManager.getInstance().getCurrentFormPage().asComponent()).getComponents()) {
			if (c instanceof ScaledFontComponent) {
				fields.add((FormField) c);
			}
		}
		return fields;
	}

	/** The field of the shown page that holds the column's cell of the table's first row. */
	public static FormField cell(RecordTable table, String column) {
		for (FormField f : fields()) {
			if (f.getPageSettings() == table.getRowAt(0).getElement(column)) {
				return f;
			}
		}
		throw new AssertionError(column + " not on the page");
	}

	/** From now on the exceptions the program logs, in the order logged. */
	public static List<Throwable> loggedExceptions() {
		return logged(org.apache.log4j.Logger.getRootLogger(),
				e -> e.getThrowableInformation() != null ? e.getThrowableInformation().getThrowable() : null);
	}

	/** From now on the messages logged to that logger, in the order logged. */
	public static List<String> loggedMessages(String logger) {
		return logged(org.apache.log4j.Logger.getLogger(logger), e -> String.valueOf(e.getMessage()));
	}

	/** From now on what the logger's events give (those that give something), in the order logged. */
	private static <T> List<T> logged(org.apache.log4j.Logger logger, java.util.function.Function<org.apache.log4j.spi.LoggingEvent, T> of) {
		List<T> logged = new java.util.concurrent.CopyOnWriteArrayList<T>();
		logger.addAppender(new org.apache.log4j.AppenderSkeleton() {
			@Override
			protected void append(org.apache.log4j.spi.LoggingEvent event) {
				T item = of.apply(event);
				if (item != null) {
					logged.add(item);
				}
			}

			public void close() {
			}

			public boolean requiresLayout() {
				return false;
			}
		});
		return logged;
	}

	/** A port no server listens on now (for a server a test starts). */
	public static int freePort() throws java.io.IOException {
		try (java.net.ServerSocket s = new java.net.ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	/** The input field of the page shown whose data element has that name. */
	public static FormField field(String name) {
		for (FormField f : fields()) {
			if (f.getPageSettings() != null && name.equals(f.getPageSettings().getName())) {
				return f;
			}
		}
		throw new AssertionError(name + " not on the page");
	}

	/**
	 * Presses F11 in the field (the program's calculator action), types the keys into the calculator
	 * and takes its result with OK; false when no calculator showed.
	 */
	public static boolean calculate(Class<?> calculatorAction, Object field, String... keys) throws Exception {
		SwingUtilities.invokeLater(() -> ((javax.swing.Action) ch.talterio.jfw.action.ActionRegistry.get(calculatorAction))
				.actionPerformed(new java.awt.event.ActionEvent(field, java.awt.event.ActionEvent.ACTION_PERFORMED, "F11")));
		ch.talterio.jfw.gui.CalculatorDialog calculator = waitFor(ch.talterio.jfw.gui.CalculatorDialog.class);
		if (calculator == null) {
			return false;
		}
		for (String key : keys) {
			SwingUtilities.invokeAndWait(() -> find(calculator, AbstractButton.class, key).doClick());
		}
		click(calculator, "OK");
		for (int i = 0; i < 50 && calculator.isVisible(); i++) {
			Thread.sleep(100);
		}
		Thread.sleep(300);
		return true;
	}
}
