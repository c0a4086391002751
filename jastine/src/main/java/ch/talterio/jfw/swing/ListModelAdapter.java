package ch.talterio.jfw.swing;

import ch.talterio.jfw.valuelist.BaseValueList;

/** The value list combo box model under the name some parts import. */
public class ListModelAdapter extends ch.talterio.jfw.data.ValueListComboModel {
	private static final long serialVersionUID = 1L;

	/**
	 * The value list goes to ValueListComboModel unchanged.
	 */
	public ListModelAdapter(BaseValueList valueList) {
		super(valueList);
	}
}
