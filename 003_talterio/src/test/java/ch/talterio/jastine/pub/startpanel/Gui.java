package ch.talterio.jastine.pub.startpanel;

import ch.talterio.jastine.test.Screen;

import java.io.File;

/**
 * The tests' user at the screen of vs.nat: starts the program as its start command does (fresh home)
 * and chooses its menu items.
 */
public final class Gui extends Screen {

	/**
	 * Only static helpers; the class is never instantiated.
	 */
	private Gui() {
	}

	/** Starts the program with the given user home and closes its start dialogs. */
	public static void start(File home) throws Exception {
		// The program is started with "noupdatecheck", and its main window is handed back.
		start(home, () -> {
			Start.main(new String[] { "noupdatecheck" });
			return Start.getInstance().getWindow();
		});
	}

	/** Runs the action (a menu item's) later on the event thread, as choosing it does. */
	public static void choose(Class<?> action) {
		choose(action, Start.getInstance().getWindow());
	}

	/** Waits until the print has ended, its PDF whole: Drucken and the upload's Steuerberechnung print in the "Drucken-Thread". */
	public static void waitForPrint() throws InterruptedException {
		// The name must match the print thread's name exactly, or nothing is awaited.
		waitForThreads("Drucken-Thread");
	}
}
