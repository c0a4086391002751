package ch.talterio.jfw.components;

import javax.swing.JComboBox;

/** A combo box of coded entries (its model a code list model) under the name part 003 imports. */
public class KeyComboBox extends JComboBox<Object> {

	private static final long serialVersionUID = 1L;

	/** Selects the entry (a code entry) with the key; nothing changes when there is none. */
	public void selectKey(int key) {
		for (int i = 0; i < getItemCount(); i++) {
			Object item = getItemAt(i);
			// Matches by the numeric id, so codes "07" and " 7" both match 7; items that are not
			// code entries are skipped.
			if (item instanceof ch.talterio.jfw.codes.CodeEntry && ((ch.talterio.jfw.codes.CodeEntry) item).getId() == key) {
				setSelectedIndex(i);
				// The first matching entry wins.
				return;
			}
		}
	}
}
