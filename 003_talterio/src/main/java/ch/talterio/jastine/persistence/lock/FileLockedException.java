package ch.talterio.jastine.persistence.lock;

import java.io.File;
import java.io.IOException;

/**
 * A tax file exists but cannot be opened for reading: another program (or user) holds it.
 */
public class FileLockedException extends IOException {

	private static final long serialVersionUID = 1L;

	/**
	 * Being an IOException, it is caught by any handler of I/O failures unless caught first on its
	 * own.
	 */
	public FileLockedException(File file, Throwable cause) {
		super("Datei gesperrt: " + file, cause);
	}
}
