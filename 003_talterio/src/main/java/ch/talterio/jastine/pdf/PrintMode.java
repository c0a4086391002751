package ch.talterio.jastine.pdf;

/**
 * Whether the program's own print (the forms of the open tax return) may run; switched off while a
 * finished PDF (e.g. the declaration of an upload) is printed instead.
 */
public final class PrintMode {

	/**
	 * Static and read and written under the class lock, so one setting holds for all windows and
	 * threads. It starts enabled.
	 */
	private static boolean enabled = true;

	private PrintMode() {
	}

	public static synchronized void setEnabled(boolean isEnabled) {
		enabled = isEnabled;
	}

	public static synchronized boolean isEnabled() {
		return enabled;
	}
}
