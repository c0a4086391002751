package ch.talterio.jfw.model;

/**
 * An entry of a list or combo box: a numeric key and its text. The entry without arguments is the
 * empty entry (key 0, no text) a combo box shows at its top.
 */
public class KeyedItem {

	/**
	 * Key 0 with text "" marks the empty top entry.
	 */
	private final int key;
	private final String text;

	public KeyedItem() {
		// Empty text, not null, so the row shows blank and toString() is never null.
		this(0, "");
	}

	public KeyedItem(int key, String text) {
		this.key = key;
		this.text = text;
	}

	public int getKey() {
		return key;
	}

	public String getText() {
		return text;
	}

	@Override
	public String toString() {
		// A null text from the two-argument constructor makes toString() null.
		return text;
	}
}
