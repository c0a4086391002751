package ch.talterio.jfw.swing;

import ch.talterio.jastine.CodeTables;
import ch.talterio.jfw.model.CodeListModel;
import ch.talterio.jfw.model.KeyedItem;

/**
 * A combo box over a code list: its entries are chosen and read by their numeric code (key), as the
 * framework's combo box does.
 */
public class CodeComboBox extends ch.talterio.jfw.gui.ComboBox {

	private static final long serialVersionUID = 1L;

	public CodeComboBox() {
	}

	/** A combo box over the code list model. */
	public CodeComboBox(javax.swing.ComboBoxModel<Object> model) {
		super(model);
	}

	public void setCodeModel(CodeListModel model) {
		setModel(model);
	}

	/** Selects the entry of the code (none when the list has no such code). */
	public void setSelectedKey(int key) {
		// selectByKey, selectCode and initCode are other names for this method.
		super.setSelectedCode(key);
	}

	public void selectByKey(int key) {
		setSelectedKey(key);
	}

	public void selectCode(int code) {
		setSelectedKey(code);
	}

	public void initCode(int code) {
		setSelectedKey(code);
	}

	/** The code of the selected entry, -1 when none is selected. */
	public int getSelectedKey() {
		// getCode is another name for this method.
		return super.getSelectedCode();
	}

	public int getCode() {
		return getSelectedKey();
	}

	/** The text of the selected entry, null when none is selected. */
	public String getSelectedValue() {
		Object item = getSelectedItem();
		// Code list entries and keyed items give their text; any other entry gives its toString.
		if (item instanceof CodeTables.Entry) {
			return ((CodeTables.Entry) item).getText();
		}
		if (item instanceof KeyedItem) {
			return ((KeyedItem) item).getText();
		}
		return item == null ? null : item.toString();
	}
}
