package ch.talterio.jfw.gui;

import javax.swing.JComboBox;

/** A combo box of entries (e.g. municipalities) to which entries are added one by one. */
public class ItemComboBox extends JComboBox<Object> {

	private static final long serialVersionUID = 1L;

	/** Adds the entry unless an equal one is in the list already. */
	public void addEntry(Object entry) {
		for (int i = 0; i < getItemCount(); i++) {
			if (getItemAt(i) != null && getItemAt(i).toString().equals(String.valueOf(entry))) {
				return;
			}
		}
		addItem(entry);
	}
}
