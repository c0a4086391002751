package ch.talterio.jfw.ui;

import ch.talterio.jfw.model.CodeListModel;

/** A combo box over a code list, chosen and read by code: -1 when nothing is selected. */
public class LookupComboBox extends ch.talterio.jfw.swing.CodeComboBox {

	private static final long serialVersionUID = 1L;

	public LookupComboBox(CodeListModel model) {
		setCodeModel(model);
	}

	public void setSelectedCode(int code) {
		setSelectedKey(code);
	}

	/** The code of the selected entry, -1 when none is selected. */
	public int getSelectedCode() {
		// -1 stands for no selection, so a code list must not use -1 as a code.
		return getSelectedItem() == null ? -1 : getSelectedKey();
	}
}
