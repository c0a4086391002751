package ch.talterio.jfw.model;

import javax.swing.DefaultComboBoxModel;

import ch.talterio.jastine.CodeTables;

/** The entries of a code table ({@link CodeEntry}s, entries without code left out) as a combo box model. */
public class CodeTableComboModel extends DefaultComboBoxModel<Object> {

	private static final long serialVersionUID = 1L;

	public CodeTableComboModel(CodeTables.CodeTable table) {
		if (table != null) {
			for (CodeTables.Entry e : table) {
				// Entries with an empty code are skipped. Here the first entry added stays
				// selected, unlike CodeTableComboBoxModel.
				if (e.getCode().length() > 0) {
					addElement(new CodeEntry(e));
				}
			}
		}
	}
}
