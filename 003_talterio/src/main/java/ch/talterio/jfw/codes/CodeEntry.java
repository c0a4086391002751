package ch.talterio.jfw.codes;

/** One entry of a code table: its code and its text. */
public class CodeEntry {

	private final String code;
	private final String text;

	public CodeEntry(String code, String text) {
		this.code = code;
		this.text = text;
	}

	public String getCode() {
		return code;
	}

	public String getText() {
		return text;
	}

	@Override
	public String toString() {
		return text;
	}

	/** Entries of one code are equal (a table read again gives new entries). */
	@Override
	public boolean equals(Object o) {
		// Only the code counts, not the text. String.valueOf makes null codes compare as "null",
		// so two entries without a code are equal.
		return o instanceof CodeEntry && String.valueOf(((CodeEntry) o).code).equals(String.valueOf(code));
	}

	@Override
	public int hashCode() {
		// Uses the same String.valueOf as equals, so equal entries hash alike.
		return String.valueOf(code).hashCode();
	}

	/** The code (the attachment files' name of {@link #getCode()}). */
	public String getKey() {
		return code;
	}

	/** The text (the attachment files' name of {@link #getText()}). */
	public String getValue() {
		return text;
	}

	/** The code as number (the attachment types' id), or -1 when the code is no number. */
	public int getId() {
		try {
			// Surrounding whitespace is ignored: " 12 " gives 12. A code of "-1" also yields -1.
			return Integer.parseInt(code.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/** The text as shown (the attachment tree's name of {@link #getText()}). */
	public String getDisplayName() {
		return text;
	}

	/** The entry's name (its text). */
	public String getName() {
		return text;
	}
}
