package ch.talterio.jfw.model;

import javax.swing.DefaultComboBoxModel;

/** List and combo box model of keyed entries ({@link KeyedItem}). */
public class ItemListModel extends DefaultComboBoxModel<Object> {

	private static final long serialVersionUID = 1L;

	public ItemListModel() {
		super();
	}

	public ItemListModel(Object[] items) {
		// A non-empty array selects its first item.
		super(items);
	}

	public void add(Object item) {
		// Added to an empty model, the item also becomes the selected one.
		addElement(item);
	}

	public void addItemAt(Object item, int index) {
		// An index outside 0..size() throws ArrayIndexOutOfBoundsException.
		insertElementAt(item, index);
	}

	public void removeItemAt(int index) {
		// Removing the selected item moves the selection to a neighbour.
		removeElementAt(index);
	}

	/** The number of entries (part 003's name of getSize()). */
	public int size() {
		return getSize();
	}
}
