package ch.talterio.jfw.valuelist;

/**
 * One entry of a value list: a numeric key and its text.
 */
public class VVi {

	private final int key;
	private final String text;

	public VVi(int key, String text) {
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
		return text;
	}
}
