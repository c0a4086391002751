package ch.talterio.jfw.model;

import ch.talterio.jfw.codes.CodeTable;

import javax.swing.DefaultComboBoxModel;

/**
 * The entries (jfw.codes.CodeEntry) of a code table as a combo box model, none chosen at first;
 * empty without a table.
 */
public class CodeTableComboBoxModel extends DefaultComboBoxModel<Object> {

	private static final long serialVersionUID = 1L;

	public CodeTableComboBoxModel(CodeTable table) {
		if (table != null) {
			for (Object entry : table) {
				addElement(entry);
			}
		}
		// addElement selects the first element added to an empty model. Clearing the selection
		// here leaves the box with no choice.
		setSelectedItem(null);
	}
}
