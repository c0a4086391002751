package ch.talterio.jfw.io;

import java.io.File;
import java.io.IOException;

/**
 * Temporary files of the program (in the system's temporary directory).
 */
public final class TempFiles {

	private TempFiles() {
	}

	public static File createTempFile(String prefix, String suffix) throws IOException {
		// The prefix must have at least three characters, or File.createTempFile throws.
		return File.createTempFile(prefix, suffix);
	}
}
