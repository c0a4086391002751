package ch.talterio.jfw.gui;

import javax.swing.JComboBox;

/** A combo box of entries (e.g. municipalities) to which entries are added one by one. */
public class ItemComboBox extends JComboBox<Object> {

	private static final long serialVersionUID = 1L;

	/** Adds the entry unless it is empty (no such entry) or an equal one is in the list already. */
	public void addEntry(Object entry) {
		// String.valueOf(null) is "null", so a null entry is not refused here; only an empty text
		// is.
		if (String.valueOf(entry).length() == 0) {
			return;
		}
		for (int i = 0; i < getItemCount(); i++) {
			// Duplicates are found by their shown text, not by equals.
			if (getItemAt(i) != null && getItemAt(i).toString().equals(String.valueOf(entry))) {
				return;
			}
		}
		addItem(entry);
	}

	/** Selects the entry whose key (code) is the number; none when there is no such entry. */
	public void selectByKey(int key) {
		for (int i = 0; i < getItemCount(); i++) {
			// Entries that are no AttachmentType, or whose key is not a number, count as -1, so
			// selectByKey(-1) picks the first such entry.
			if (keyOf(getItemAt(i)) == key) {
				setSelectedIndex(i);
				return;
			}
		}
		setSelectedIndex(-1);
	}

	/** The key (code) of the selected entry, -1 when none is selected. */
	public int getSelectedKey() {
		return getSelectedItem() == null ? -1 : keyOf(getSelectedItem());
	}

	private static int keyOf(Object item) {
		if (item instanceof ch.talterio.jfw.model.AttachmentType) {
			try {
				return Integer.parseInt(((ch.talterio.jfw.model.AttachmentType) item).getKey());
			} catch (NumberFormatException e) {
				return -1;
			}
		}
		return -1;
	}

	/** "Editable" as for the other input fields: whether the user may change the choice (no free text). */
	@Override
	public void setEditable(boolean editable) {
		// Disabling stands for not editable; this never makes the combo box take free text.
		setEnabled(editable);
	}
}
