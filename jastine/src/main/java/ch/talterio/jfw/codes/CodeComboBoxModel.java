package ch.talterio.jfw.codes;

import java.util.Collection;

import javax.swing.DefaultComboBoxModel;

/**
 * The entries of a code list (e.g. the attachment types) as the model of a combo box; no list
 * gives an empty box.
 */
public class CodeComboBoxModel extends DefaultComboBoxModel<Object> {
	private static final long serialVersionUID = 1L;

	public CodeComboBoxModel(Collection<?> entries) {
		super();
		// Entries keep the collection's order; DefaultComboBoxModel selects the first element
		// added.
		if (entries != null) {
			for (Object entry : entries) {
				addElement(entry);
			}
		}
	}
}
