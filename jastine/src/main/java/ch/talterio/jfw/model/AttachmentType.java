package ch.talterio.jfw.model;

import ch.talterio.jastine.CodeTables;

/**
 * An entry of a code list (e.g. a canton "GR;Graubünden" or a kind of attachment): its code
 * (also called key) and its text.
 */
public class AttachmentType extends CodeTables.Entry {

	public AttachmentType(String code, String text) {
		super(code, text);
	}

	public String getKey() {
		// Key and code are the same value.
		return getCode();
	}

	/** The short name: the text before a ';' (e.g. "GR" of "GR;Graubünden"), else the whole text. */
	public String getAbbreviation() {
		// Null text gives null from both names and from toString().
		String t = getText();
		// Cuts at the first ';' only: "a;b;c" gives "a", ";x" gives "".
		return t == null || t.indexOf(';') < 0 ? t : t.substring(0, t.indexOf(';'));
	}

	/** The long name: the text after a ';' (e.g. "Graubünden"), else the whole text. */
	public String getDescription() {
		String t = getText();
		// Cuts at the first ';' only: "a;b;c" gives "b;c".
		return t == null || t.indexOf(';') < 0 ? t : t.substring(t.indexOf(';') + 1);
	}

	/** The name of the type (its short name, see {@link #getAbbreviation()}). */
	public String getName() {
		return getAbbreviation();
	}

	/** The text the entry is shown with. */
	public String getLabel() {
		return getText();
	}

	/** An entry shows as its long name (what a combo box lists). */
	@Override
	public String toString() {
		return getDescription();
	}
}
