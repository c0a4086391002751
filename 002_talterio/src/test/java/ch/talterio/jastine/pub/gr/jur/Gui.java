package ch.talterio.jastine.pub.gr.jur;

import ch.talterio.jastine.element.ContainerElement;
import ch.talterio.jastine.persistence.document.TaxDocument;
import ch.talterio.jfw.data.date.DateValue;
import ch.talterio.jfw.io.EncryptedOutputStream;
import ch.talterio.jfw.security.CipherKey;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

/**
 * The tests' user at the screen of gr.jur: starts the program as its start command does (fresh
 * home, standard edition), waits for windows, presses buttons and answers file choosers.
 */
public final class Gui {

	private Gui() {
	}

	/** Starts the program with the given user home and closes its start dialogs (news). */
	public static void start(File home) throws Exception {
		System.setProperty("user.home", home.getPath());
		Start.main(new String[] { "noupdatecheck" });
		for (int i = 0; i < 600 && !Start.getInstance().getMainFrame().isShowing(); i++) {
			Thread.sleep(100);
		}
		Thread.sleep(2000);
		closeDialogs();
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
		for (int i = 0; i < 200; i++) {
			T w = find(type);
			if (w != null) {
				return w;
			}
			Thread.sleep(100);
		}
		return null;
	}

	/** Waits (20 s at most) for a dialog whose title holds the text. */
	public static JDialog waitFor(String title) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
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

	/** Runs the action (a menu item's) later on the event thread, as choosing it does. */
	public static void choose(Class<?> action) {
		SwingUtilities.invokeLater(() -> ((javax.swing.Action) ch.talterio.jfw.action.ActionRegistry.get(action))
				.actionPerformed(null));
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

	/**
	 * Writes a return of the previous period (2020) as the program of that year saved it: a new
	 * return's model with the firm and its business year 2020, in the program's encrypted file.
	 */
	public static File writePreviousYearReturn(File dir, String name, String regNr) throws Exception {
		TaxDocument doc = Start.getInstance().createNewDocument();
		ContainerElement statics = doc.getModel().getElement("StaticElements");
		statics.getElement("MDT_CRegNr").setValue(regNr);
		statics.getElement("MDT_CFirmaGenaueBezeichnung1").setValue("Firma " + regNr);
		statics.setDate("MDT_DGeschaeftsjahrBeginn", new DateValue(2021, 0, 1));
		statics.setDate("MDT_DGeschaeftsjahrEnde", new DateValue(2021, 11, 31));
		ByteArrayOutputStream xml = new ByteArrayOutputStream();
		doc.getModel().writeXml(xml);
		String previous = xml.toString("UTF-8").replace("Jahr=\"2021\"", "Jahr=\"2020\"").replace(".2021\"", ".2020\"");
		File file = new File(dir, name);
		try (OutputStream out = new EncryptedOutputStream(new FileOutputStream(file), new CipherKey())) {
			out.write(previous.getBytes("UTF-8"));
		}
		return file;
	}

	/** Waits (30 s at most) until the file is there. */
	public static boolean waitForFile(File file) throws InterruptedException {
		for (int i = 0; i < 300 && !file.isFile(); i++) {
			Thread.sleep(100);
		}
		return file.isFile();
	}
}
