package ch.talterio.jfw.util;

/** StringUtils under the name 002/006 import; startProgram is its execute. */
public class Utilities extends StringUtils {

	protected Utilities() {
	}

	/** Starts a program with the argument (e.g. a viewer with a file); false if it could not be started. */
	public static boolean startProgram(String command, String argument) {
		return execute(command, argument);
	}

	/** Whether the text is null or blank. */
	public static boolean isEmpty(String s) {
		// Blank text such as "  " counts as empty, unlike with a plain length check.
		return !hasText(s);
	}
}
