package ch.talterio.jastine.model;

import ch.talterio.jastine.CodeTables;

/**
 * A code list (gr.nat's name): entries "code;text" of a program code table, reachable by their
 * numeric code; subsets of it (filters) are built with add().
 */
public class AttachmentTypes extends CodeTables.CodeTable {

	private static final long serialVersionUID = 1L;

	/**
	 * The entry whose code is the number; in a table of named codes (e.g. gr.jur's attachment types,
	 * whose codes are their names in the upload container) the entry at that place (from 1); else
	 * null.
	 */
	public ch.talterio.jfw.model.AttachmentType getFromKey(int key) {
		for (CodeTables.Entry entry : this) {
			// Only AttachmentType entries match, and only when their code is exactly the decimal
			// text of the key: a code "07" does not match key 7.
			if (entry instanceof ch.talterio.jfw.model.AttachmentType && String.valueOf(key).equals(entry.getCode())) {
				return (ch.talterio.jfw.model.AttachmentType) entry;
			}
		}
		// The fallback by position applies only when that entry's code is not an integer, so a
		// numeric table never answers by position; key 2 gives the second entry.
		if (key >= 1 && key <= size() && !get(key - 1).getCode().matches("-?\\d+")) {
			return (ch.talterio.jfw.model.AttachmentType) get(key - 1);
		}
		return null;
	}
}
