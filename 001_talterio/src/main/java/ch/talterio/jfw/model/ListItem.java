package ch.talterio.jfw.model;

/**
 * An entry of a list model: the value it stands for and the text shown for it.
 */
public class ListItem {

	private final Object value;
	private final String text;

	public ListItem(Object value, String text) {
		this.value = value;
		this.text = text;
	}

	public Object getValue() {
		return value;
	}

	@Override
	public String toString() {
		// The list shows this text; getValue gives what the choice stands for.
		return text;
	}
}
