package ch.talterio.jfw.data;

import ch.talterio.jfw.valuelist.BaseValueList;

import javax.swing.DefaultComboBoxModel;

/** Combo box model showing the entries of a value list (code list) in the list's order. */
public class ValueListComboModel extends ch.talterio.jfw.model.ItemListModel {
	private static final long serialVersionUID = 1L;

	private final BaseValueList valueList;

	public ValueListComboModel(BaseValueList valueList) {
		// A null list gives an empty model, and getValueList then returns null.
		super(valueList == null ? new Object[0] : valueList.toArray());
		this.valueList = valueList;
	}

	public BaseValueList getValueList() {
		return valueList;
	}
}
