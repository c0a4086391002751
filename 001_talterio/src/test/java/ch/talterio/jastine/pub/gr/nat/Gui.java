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
}
