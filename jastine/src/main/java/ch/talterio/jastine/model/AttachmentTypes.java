package ch.talterio.jastine.model;

import ch.talterio.jastine.CodeTables;

/**
 * A code list (gr.nat's name): entries "code;text" of a program code table, reachable by their
 * numeric code; subsets of it (filters) are built with add().
 */
public class AttachmentTypes extends CodeTables.CodeTable {

	private static final long serialVersionUID = 1L;

	/** The entry whose code is the number, or null. */
	public ch.talterio.jfw.model.AttachmentType getFromKey(int key) {
		for (CodeTables.Entry entry : this) {
			if (entry instanceof ch.talterio.jfw.model.AttachmentType && String.valueOf(key).equals(entry.getCode())) {
				return (ch.talterio.jfw.model.AttachmentType) entry;
			}
		}
		return null;
	}
}
