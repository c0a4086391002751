package ch.talterio.jastine.pub.startpanel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ch.talterio.actions.OpenFileAction;
import ch.talterio.jastine.data.record.AppContext;
import ch.talterio.jfw.action.ActionRegistry;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * Files of a return: a new return is saved in the file the user chooses (the wizard's
 * save), opened again from Datei > Öffnen and from the recent files with its values (Datei > Neu beside it
 * starts an empty return), and taken
 * over as a new return through the start panel's "Weitere Datei übernehmen..." in the Treuhändermodus (neither
 * transmitted nor completed, its personal data shown first); the start panel then shows which listed returns are
 * completed and hides those on request. The file choosers
 * and questions are answered as a user does. Runs under Xvfb.
 */
public class RecordFilesTest {

	/** Runs the step on the event thread without waiting (it may open a modal dialog). */
	private static void later(Runnable step) {
		// Not invokeAndWait: a modal dialog opened by the step would block it until the dialog
		// closes.
		SwingUtilities.invokeLater(step);
	}

	/** Waits for the modal dialog holding a component of the type, then gives it back. */
	private static <T> T waitFor(Class<T> type) throws Exception {
		// 200 rounds of 50 ms, so it fails after about 10 s.
		for (int i = 0; i < 200; i++) {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing()) {
					// Searches only the content panes of showing dialogs. The first dialog holding
					// a match wins.
					T found = find(((JDialog) w).getContentPane(), type);
					if (found != null) {
						return found;
					}
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no dialog with " + type.getSimpleName());
	}

	private static <T> T find(java.awt.Container c, Class<T> type) {
		// Depth-first search that checks the container itself first and returns the first match.
		if (type.isInstance(c)) {
			return type.cast(c);
		}
		for (java.awt.Component child : c.getComponents()) {
			if (child instanceof java.awt.Container) {
				T found = find((java.awt.Container) child, type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static void choose(final File file) throws Exception {
		final JFileChooser chooser = waitFor(JFileChooser.class);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				chooser.setSelectedFile(file);
				// Approving sets the selection as the dialog's Open or Save button would.
				chooser.approveSelection();
			}
		});
	}

	private static void answer(final String button) throws Exception {
		final JOptionPane pane = waitFor(JOptionPane.class);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				for (JButton b : buttons(pane)) {
					// Button texts must match exactly, so callers pass the localized text (see
					// UIManager below).
					if (b.getText().equals(button)) {
						b.doClick();
					}
				}
			}
		});
	}

	private static java.util.List<JButton> buttons(java.awt.Container c) {
		java.util.List<JButton> list = new java.util.ArrayList<JButton>();
		for (java.awt.Component child : c.getComponents()) {
			if (child instanceof JButton) {
				list.add((JButton) child);
			} else if (child instanceof java.awt.Container) {
				list.addAll(buttons((java.awt.Container) child));
			}
		}
		return list;
	}

	private static void waitForRecord(File file) throws Exception {
		for (int i = 0; i < 100; i++) {
			AppContext r = Start.getInstance().getRecord();
			// A null file waits for a return that has no file, such as a new or taken-over one.
			if (r != null && (file == null ? r.getFile() == null : file.equals(r.getFile()))) {
				// the event thread's step that set it has ended
				SwingUtilities.invokeAndWait(new Runnable() {
					public void run() {
					}
				});
				return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("return " + file + " not open");
	}

	private static String name() {
		// String.valueOf turns a missing value into "null", which the empty new return is compared
		// with.
		return String.valueOf(Start.getInstance().getRecord().getModel().getValue("MDT_CName"));
	}

	private static void close() throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				Start.getInstance().getRecord().getFormData().clearChanged();
				Start.getInstance().setRecord(null);
			}
		});
	}

	@Test
	public void newReturnIsSavedReopenedAndTakenOver() throws Exception {
		System.setProperty("user.home", Files.createTempDirectory("vstax-home").toString());
		Start.main(new String[] { "noupdatecheck" });
		final Start start = Start.getInstance();
		// Kept apart from the user home, so the file is reached only through the file chooser.
		final File file = new File(Files.createTempDirectory("vstax-files").toFile(), "muster.vstax19");

		// a new return with its personal data; the wizard's OK saves it: the user names the file
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				start.setRecord(start.createRecordCopy());
				start.getRecord().getModel().getChild("StaticElements").getElement("MDT_CName").setValue("Muster");
			}
		});
		later(new Runnable() {
			public void run() {
				// Marked changed before save. save runs later because it opens the file chooser
				// answered below.
				ProfileSettings.getInstance().setChanged(true);
				ProfileSettings.getInstance().save();
			}
		});
		choose(file);
		waitForRecord(file);
		assertTrue(file.isFile());
		assertTrue(start.getWindow().getTitle().contains("muster.vstax19"));
		close();

		// Datei > Öffnen...
		later(new Runnable() {
			public void run() {
				ActionRegistry.getAction(OpenFileAction.class).actionPerformed(null);
			}
		});
		choose(file);
		waitForRecord(file);
		assertEquals("Muster", name());

		// Datei > Neu while it is open: the new return starts empty
		Gui.choose(ch.talterio.actions.NewAction.class);
		Gui.click(Gui.waitFor(ch.talterio.jastine.pub.vs.nat.dialogs.TaxTypeDialog.class), "OK");
		assertNotNull(Gui.waitFor(ch.talterio.jastine.pub.vs.nat.dialogs.PersonalDataDialog.class));
		Gui.closeDialogs();
		assertNull(start.getRecord().getFile());
		assertEquals("null", name());
		close();

		// the recent files of the file menu
		final JMenuItem[] recent = new JMenuItem[1];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				javax.swing.JMenu menu = start.getFileMenu();
				// The last item of the file menu is the most recent file. Its text is the name
				// without ".vstax19".
				recent[0] = menu.getItem(menu.getItemCount() - 1);
			}
		});
		assertEquals("muster", recent[0].getText());
		later(new Runnable() {
			public void run() {
				recent[0].doClick();
			}
		});
		waitForRecord(file);
		assertEquals("Muster", name());
		close();

		// last year's return was transmitted and completed
		AppContext done = new AppContext(file, false);
		ch.talterio.jastine.persistence.records.RecordController files = new ch.talterio.jastine.persistence.records.RecordController();
		files.load(done);
		// Saves open copies offen1 ... offenN before the completion values are set, with N =
		// COLLAPSE_THRESHOLD. The list below ends at offen5, so it expects 5.
		for (int i = 1; i <= ch.talterio.jastine.startpanel.AbstractStartPanelList.COLLAPSE_THRESHOLD; i++) { // and open ones,
			done.setFile(new File(ch.talterio.jfw.UserSettings.getInstance().getString("_SaveDir"), "offen" + i + ".vstax19"));
			assertTrue(files.save(done)); // as many as show the list's "Abgeschlossene ausblenden"
		}
		done.setFile(file);
		// The transmission result and the completion date make this file the completed one.
		done.getModel().getChild("StaticElements").getElement("MDT_CUebermittlungsResultat").setValue("17");
		done.getModel().getChild("StaticElements").setDateValue("MDT_DSterkAbgeschlossen", new ch.talterio.jfw.data.date.DateValue());
		assertTrue(files.save(done));

		// previous-year takeover with the Treuhändermodus on (its status line with no return open):
		// "Weitere Datei übernehmen..." chooses the file, the taken-over return is opened
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				start.setFeatureEnabled(true);
			}
		});
		later(new Runnable() {
			public void run() {
				new StartPanelImpl().openFile(null);
			}
		});
		choose(file);
		// The yes text is taken from UIManager, because answer compares button texts exactly.
		answer(javax.swing.UIManager.getString("OptionPane.yesButtonText"));
		// The taken-over return is a new one, so it has no file.
		waitForRecord(null);
		// a new return, neither transmitted nor completed, opened as taken over: its personal data first
		assertNull(start.getRecord().getFile());
		assertEquals("Muster", name());
		assertNull(start.getRecord().getModel().getValue("MDT_CUebermittlungsResultat"));
		assertNull(start.getRecord().getModel().getValue("MDT_DSterkAbgeschlossen"));
		assertTrue(ch.talterio.jastine.test.Screen.waitFor(ch.talterio.jastine.pub.vs.nat.dialogs.PersonalDataDialog.class) != null);
		ch.talterio.jastine.test.Screen.closeDialogs();
		close();

		// the start panel reads each listed file: the completed return shows "abgeschlossen", the open one nothing;
		// "Abgeschlossene ausblenden" leaves the open one
		javax.swing.JList<?> list = Gui.find(start.getWindow(), ch.talterio.jastine.startpanel.FileList.class, null);
		// Each row is "name state". Open returns have an empty state, hence the trailing space.
		assertEquals("[muster abgeschlossen, offen1 , offen2 , offen3 , offen4 , offen5 ]", states(list));
		final javax.swing.AbstractButton hide = Gui.find(start.getWindow(), javax.swing.AbstractButton.class, "Abgeschlossene ausblenden");
		assertTrue(hide.isShowing());
		SwingUtilities.invokeAndWait(() -> hide.doClick());
		assertEquals("[offen1 , offen2 , offen3 , offen4 , offen5 ]", states(list));
	}

	/** Name and state of each row of the start panel's list, once no row shows "..." (30 s at most). */
	private static String states(final javax.swing.JList list) throws Exception {
		final java.util.List<String> rows = new java.util.ArrayList<String>();
		// The i == 0 check forces at least one read. After that, it rereads while any row shows
		// "..." (300 × 100 ms = 30 s).
		for (int i = 0; i < 300 && (i == 0 || rows.toString().contains("...")); i++) {
			Thread.sleep(100);
			SwingUtilities.invokeAndWait(() -> {
				rows.clear();
				for (int r = 0; r < list.getModel().getSize(); r++) {
					java.awt.Container row = (java.awt.Container) list.getCellRenderer().getListCellRendererComponent(list, list.getModel().getElementAt(r), r, false, false);
					int n = row.getComponentCount();
					// The renderer's last two labels hold the name and the state.
					rows.add(((javax.swing.JLabel) row.getComponent(n - 2)).getText() + " " + ((javax.swing.JLabel) row.getComponent(n - 1)).getText());
				}
			});
		}
		return rows.toString();
	}
}
