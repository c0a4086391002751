package ch.talterio.jastine.model;

import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.CodeTables;
import ch.talterio.jfw.data.KeyedItem;

import java.util.ArrayList;

/**
 * The attachment types of program 002 (code table BeilageTypen: code;text, the code is the type's
 * name in the upload container), as items a combo box shows, keyed by their place in the table
 * (from 1, the key of the return's attachment type rows).
 */
public class BeilageTypen extends ArrayList<KeyedItem> {
	private static final long serialVersionUID = 1L;

	/** The types of the program's code table BeilageTypen. */
	public static BeilageTypen load() {
		BeilageTypen types = new BeilageTypen();
		for (CodeTables.Entry e : AppContext.getInstance().getCodeTables().getTable("BeilageTypen")) {
			// The key is the entry's place in the table counting from 1, taken before the add: the
			// first entry gets 1, the third gets 3. Reordering the code table therefore changes
			// which type a stored key means.
			types.add(new KeyedItem(types.size() + 1, e.getText()));
		}
		return types;
	}

	/** The type with the key, or null. */
	public KeyedItem getFromKey(int key) {
		// A key below 1 or above the number of types gives null.
		for (KeyedItem item : this) {
			if (item.getKey() == key) {
				return item;
			}
		}
		return null;
	}

	public int getSize() {
		return size();
	}
}
