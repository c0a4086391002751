package ch.talterio.jfw.model;

/** An entry of a list model that knows its position (index) in the list it was made for. */
public class NodeItem {

	private final ItemListModel model;
	private final int index;
	private final String text;

	public NodeItem(ItemListModel model, int index, String text) {
		this.model = model;
		// The index is fixed when the item is made; it does not follow later changes of the list.
		this.index = index;
		this.text = text;
	}

	public int getIndex() {
		return index;
	}

	public String getText() {
		return text;
	}

	@Override
	public String toString() {
		return text;
	}
}
