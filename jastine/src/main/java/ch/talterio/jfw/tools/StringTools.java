package ch.talterio.jfw.tools;

/**
 * {@link Tools} under the name parts 003 and 010 use, with the CSV escaping of 003's exports.
 */
public class StringTools extends Tools {

	protected StringTools() {
	}

	/**
	 * One CSV value: null becomes empty; a value holding a separator (; or ,), a quote or a line
	 * break is put in quotes, its quotes doubled.
	 */
	public static String escape(String value) {
		if (value == null) {
			return "";
		}
		// Only a value with no separator, quote or line break goes out unchanged.
		if (value.indexOf(';') < 0 && value.indexOf(',') < 0 && value.indexOf('"') < 0
				&& value.indexOf('\n') < 0 && value.indexOf('\r') < 0) {
			return value;
		}
		// Example: say "hi" becomes "say ""hi""".
		return '"' + value.replace("\"", "\"\"") + '"';
	}
}
