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

	/** The file with the characters that are not allowed in file names (\ / : * ? " < > |) of its name replaced by '_'. */
	public static java.io.File toValidFile(java.io.File file) {
		// Only the last name part changes and the parent path stays as it is; e.g. a/b:c gives
		// a/b_c. The file must not be null.
		String name = file.getName().replaceAll("[\\\\/:*?\"<>|]", "_");
		return new java.io.File(file.getParentFile(), name);
	}
}
