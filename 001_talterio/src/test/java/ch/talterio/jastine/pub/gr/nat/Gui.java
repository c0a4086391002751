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
		System.setProperty("user.home", home.getPath());
		Start.main(new String[0]);
		for (int i = 0; i < 600 && !Start.getInstance().getMainFrame().isShowing(); i++) {
			Thread.sleep(100);
		}
		Thread.sleep(2000);
		closeDialogs();
	}

	/** Runs the action (a menu item's) later on the event thread, as choosing it does. */
	public static void choose(Class<?> action) {
		SwingUtilities.invokeLater(() -> ((javax.swing.Action) ch.talterio.jfw.action.ActionRegistry.get(action))
				.actionPerformed(new java.awt.event.ActionEvent(Start.getInstance().getMainFrame(),
						java.awt.event.ActionEvent.ACTION_PERFORMED, null)));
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
		choose(ch.talterio.actions.SaveAction.class);
		chooseFiles(file);
		waitForFile(file);
	}
}
