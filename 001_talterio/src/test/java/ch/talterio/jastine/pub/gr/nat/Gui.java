package ch.talterio.jastine.pub.gr.nat;

import ch.talterio.jastine.test.Screen;

import java.io.File;

import javax.swing.SwingUtilities;

/**
 * The tests' user at the screen of gr.nat: starts the program as its start command does (fresh
 * home, standard edition) and chooses its menu items.
 */
public final class Gui extends Screen {

	private Gui() {
	}

	/** Starts the program with the given user home and closes its start dialogs (news, restore offer). */
	public static void start(File home) throws Exception {
		start(home, () -> {
			Start.main(new String[0]);
			return Start.getInstance().getMainFrame();
		});
	}

	/** Runs the action (a menu item's) later on the event thread, as choosing it does. */
	public static void choose(Class<?> action) {
		choose(action, Start.getInstance().getMainFrame());
	}

	/** Waits (3 min at most: a loaded machine) for the dialog a print ends with, its PDF written; null if none. */
	public static ch.talterio.jastine.pub.gr.nat.dialogs.PrintSuccessDialog waitForPrint() throws InterruptedException {
		return waitFor(ch.talterio.jastine.pub.gr.nat.dialogs.PrintSuccessDialog.class, 180);
	}

	/** Chooses the main window's menu item by its path of texts (later, on the event thread, as a click does). */
	public static void menu(String... path) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			javax.swing.MenuElement m = Start.getInstance().getMainFrame().getJMenuBar();
			for (String text : path) {
				javax.swing.MenuElement next = null;
				for (javax.swing.MenuElement e : m.getSubElements()) {
					// A JMenu is matched itself, a popup's items are searched one level down, and
					// any other element is tried as it is.
					for (javax.swing.MenuElement c : e instanceof javax.swing.JMenu ? new javax.swing.MenuElement[] {e}
							: e instanceof javax.swing.JPopupMenu ? e.getSubElements() : new javax.swing.MenuElement[] {e}) {
						if (c instanceof javax.swing.JMenuItem && text.equals(((javax.swing.JMenuItem) c).getText())) {
							next = c;
						}
					}
				}
				if (next == null) {
					throw new AssertionError("no menu item " + text);
				}
				if (next instanceof javax.swing.JMenu) {
					// opening a menu fills it
					((javax.swing.JMenu) next).setSelected(true);
					((javax.swing.JMenu) next).setSelected(false);
					// The next text of the path is looked for among the items of this menu's
					// popup.
					m = ((javax.swing.JMenu) next).getPopupMenu();
				} else {
					m = next;
				}
			}
			// A path ending in a submenu leaves its popup here, and the cast throws.
			javax.swing.JMenuItem item = (javax.swing.JMenuItem) m;
			if (!item.isEnabled()) {
				throw new AssertionError(item.getText() + " is disabled");
			}
			// Clicked later rather than inside invokeAndWait, so a modal dialog the item opens
			// does not block this call.
			SwingUtilities.invokeLater(() -> item.doClick(0));
		});
		// Two empty tasks let the click run, then what it queued.
		SwingUtilities.invokeAndWait(() -> { });
		SwingUtilities.invokeAndWait(() -> { });
	}

	/** Presses the toolbar button of the action (its class), as a click does; it must be enabled. */
	public static void tool(Class<?> action) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			// The first button whose action is an instance of the class is pressed; doClick(0)
			// fires at once on the event thread.
			for (javax.swing.AbstractButton b : collect(Start.getInstance().getToolBar(), javax.swing.AbstractButton.class)) {
				if (action.isInstance(b.getAction())) {
					if (!b.isEnabled()) {
						throw new AssertionError(action.getSimpleName() + " is disabled");
					}
					b.doClick(0);
					return;
				}
			}
			throw new AssertionError("no toolbar button " + action.getSimpleName());
		});
		SwingUtilities.invokeAndWait(() -> { });
	}

	/**
	 * A new return of the taxpayer (name, register number, 7000 Chur, born 5.1.1980) as the
	 * personal data leave it, saved with Datei > Speichern under the file.
	 */
	public static void saveNewReturn(File file, String name, String registerNr) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			ch.talterio.jastine.persistence.files.TaxReturn form = Start.getInstance().createForm();
			Start.getInstance().setCurrentForm(form);
			ch.talterio.jastine.pub.gr.nat.resource.StaticElementAccessor data = new ch.talterio.jastine.pub.gr.nat.resource.StaticElementAccessor(
					form.getDocument());
			data.put("MDT_CName", name);
			data.put("MDT_CVorname", "Hans");
			data.put("MDT_CRegNr", registerNr);
			data.put("MDT_CPlz", "7000");
			data.put("MDT_COrt", "Chur");
			data.put("MDT_NGemeindeNr", Double.valueOf(901));
			data.put("MDT_DGeburtsdatum", new ch.talterio.jfw.types.date.CalendarDate(1980, java.util.Calendar.JANUARY, 5));
		});
		// Saving runs later on the event thread, so chooseFiles can answer the file chooser it
		// opens.
		choose(ch.talterio.actions.SaveAction.class);
		chooseFiles(file);
		waitForFile(file);
	}
}
