package ch.talterio.jastine.pub.output.naming;

import ch.talterio.jfw.JfwApplication;

/**
 * Names of output files (print jobs, PDF printouts): the program's title, with the characters a
 * file name cannot hold replaced, and the extension.
 */
public final class FileNameBuilder {

	private FileNameBuilder() {
	}

	/** @param extension the extension with its dot, e.g. ".pdf" */
	public static String build(String extension) {
		// Before the application object exists, a fixed default title is used.
		String title = JfwApplication.thisApp == null ? "SofTax" : JfwApplication.thisApp.getTitle();
		// For example, the title "A/B: 2021" with ".pdf" gives "A_B_ 2021.pdf".
		return title.replaceAll("[\\\\/:*?\"<>|]", "_") + extension;
	}
}
