package ch.talterio.jfw.model;

import ch.talterio.jastine.CodeTables;

/**
 * An entry of a code table as a combo box shows it: its text; {@link #getId()} is its numeric code (part 003's
 * attachment types).
 */
public class CodeEntry {

	private final String code;
	private final String text;

	public CodeEntry(CodeTables.Entry entry) {
		this.code = entry.getCode();
		this.text = entry.getText();
	}

	/** The numeric code, or -1 when the code is no number. */
	public int getId() {
		try {
			// trim lets " 12 " read as 12. An empty or non-numeric code gives -1.
			return Integer.parseInt(code.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	public String getCode() {
		return code;
	}

	public String getText() {
		return text;
	}

	@Override
	public boolean equals(Object o) {
		// Only the code counts, so two entries with the same code but different texts are equal.
		return o instanceof CodeEntry && ((CodeEntry) o).code.equals(code);
	}

	@Override
	public int hashCode() {
		return code.hashCode();
	}

	@Override
	public String toString() {
		// The combo box shows the text, through toString.
		return text;
	}
}
