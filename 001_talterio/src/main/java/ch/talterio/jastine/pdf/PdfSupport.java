package ch.talterio.jastine.pdf;

/**
 * Program-wide switch of gr.nat's own PDF display (off while a PDF file is being printed).
 */
public final class PdfSupport {

	/**
	 * On by default. The synchronized accessors make a change visible to every thread.
	 */
	private static boolean enabled = true;

	private PdfSupport() {
	}

	public static synchronized void setEnabled(boolean on) {
		enabled = on;
	}

	public static synchronized boolean isEnabled() {
		return enabled;
	}
}
