package ch.talterio.jfw.model;

import java.util.Collection;

/** Combo box model over the entries of a code list (CodeTables.Entry). */
public class ItemComboModel extends CodeListModel {

	private static final long serialVersionUID = 1L;

	public ItemComboModel(Collection<?> entries) {
		super(entries);
	}
}
