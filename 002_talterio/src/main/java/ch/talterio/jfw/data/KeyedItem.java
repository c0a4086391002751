package ch.talterio.jfw.data;

/** A keyed list entry (numeric key, text) under the name program 002 imports; its value is its text. */
public class KeyedItem extends ch.talterio.jfw.model.KeyedItem {

	public KeyedItem(int key, String text) {
		super(key, text);
	}

	public String getValue() {
		return getText();
	}

	/** The code of the entry: its key as text. */
	public String getCode() {
		return String.valueOf(getKey());
	}

	/** Entries of one key are the same entry (a list loaded anew, e.g. the attachment types, finds it). */
	@Override
	public boolean equals(Object o) {
		// Text is ignored: two items with the same key and different texts are equal.
		return o instanceof KeyedItem && ((KeyedItem) o).getKey() == getKey();
	}

	@Override
	public int hashCode() {
		// Consistent with equals, which compares the key only.
		return getKey();
	}
}
