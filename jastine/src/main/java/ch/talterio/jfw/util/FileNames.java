package ch.talterio.jfw.util;

/**
 * Another name of the framework helpers {@link StringUtils}.
 */
public class FileNames extends StringUtils {

	protected FileNames() {
	}

	/** The file of a path name; null for none. */
	public static java.io.File toFile(String name) {
		return name == null ? null : new java.io.File(name);
	}
}
