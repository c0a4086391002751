package ch.talterio.jastine.core;

import ch.talterio.jastine.AppContext;

/** Makes sure the code tables a search works on are loaded before it runs. */
public class Initializer {

	/** The code tables of the postcode search (level 0: postcode/town table). */
	public void init(int level) {
		// The returned table is dropped; the level does not change which table is asked for.
		AppContext.getInstance().getCodeTables().getTable("PlzOrtOrderedByPlz");
	}
}
