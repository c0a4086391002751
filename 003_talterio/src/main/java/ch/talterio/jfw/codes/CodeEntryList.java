package ch.talterio.jfw.codes;

import java.util.ArrayList;

/** A list of code entries (e.g. the occupations of one category). */
public class CodeEntryList extends ArrayList {

	public CodeEntryList() {
	}

	/**
	 * The capacity only presizes storage; the list starts empty.
	 */
	public CodeEntryList(int capacity) {
		super(capacity);
	}

	/** The number of entries. */
	public int getSize() {
		return size();
	}
}
