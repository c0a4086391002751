package ch.talterio.esta;

import java.awt.Window;
import java.io.File;

/**
 * Recognises an electronic tax statement (E-Steuerauszug, EStA) of a bank: a PDF whose document
 * information (title, subject or keywords) names it so (the framework's rule,
 * {@link ch.talterio.estacheck.EStAChecker}).
 */
public final class EStADetector {

	private EStADetector() {
	}

	/** @param parent the window of the question (unused: the check needs no dialog) */
	public static boolean isEStAFile(File file, Window parent) {
		// Defers wholly to EStAChecker; the file and window pass through unchanged.
		return ch.talterio.estacheck.EStAChecker.isEStA(file, parent);
	}
}
