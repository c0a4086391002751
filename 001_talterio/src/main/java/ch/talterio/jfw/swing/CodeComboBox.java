package ch.talterio.jfw.swing;

import ch.talterio.jastine.CodeTables;
import ch.talterio.jfw.model.CodeListModel;
import ch.talterio.jfw.model.KeyedItem;

import javax.swing.JComboBox;

/**
 * A combo box over a code list: its entries are chosen and read by their numeric code (key).
 */
public class CodeComboBox extends JComboBox<Object> {

	private static final long serialVersionUID = 1L;

	public CodeComboBox() {
		showTexts();
	}

	/** A combo box over the code list model. */
	public CodeComboBox(javax.swing.ComboBoxModel<Object> model) {
		super(model);
		showTexts();
	}

	/** The entries show their text (the code list's description), not their code. */
	private void showTexts() {
		setRenderer(new javax.swing.DefaultListCellRenderer() {
			private static final long serialVersionUID = 1L;

			@Override
			public java.awt.Component getListCellRendererComponent(javax.swing.JList<?> list, Object value, int index,
					boolean selected, boolean focus) {
				return super.getListCellRendererComponent(list, textOf(value), index, selected, focus);
			}
		});
	}

	private static Object textOf(Object item) {
		if (item instanceof ch.talterio.jfw.model.AttachmentType) {
			return ((ch.talterio.jfw.model.AttachmentType) item).getDescription();
		}
		return item instanceof CodeTables.Entry ? ((CodeTables.Entry) item).getText() : item;
	}

	public void setCodeModel(CodeListModel model) {
		setModel(model);
	}

	/** Selects the entry of the code (none when the list has no such code). */
	public void setSelectedKey(int key) {
		for (int i = 0; i < getItemCount(); i++) {
			if (codeOf(getItemAt(i)) == key) {
				setSelectedIndex(i);
				return;
			}
		}
		setSelectedIndex(-1);
	}

	public void selectByKey(int key) {
		setSelectedKey(key);
	}

	public int getSelectedCode() {
		return getSelectedKey();
	}

	public void selectCode(int code) {
		setSelectedKey(code);
	}

	public void initCode(int code) {
		setSelectedKey(code);
	}

	/** The code of the selected entry, -1 when none is selected. */
	public int getSelectedKey() {
		return getSelectedItem() == null ? -1 : codeOf(getSelectedItem());
	}

	public int getCode() {
		return getSelectedKey();
	}

	/** The text of the selected entry, null when none is selected. */
	public String getSelectedValue() {
		Object item = getSelectedItem();
		if (item instanceof CodeTables.Entry) {
			return ((CodeTables.Entry) item).getText();
		}
		if (item instanceof KeyedItem) {
			return ((KeyedItem) item).getText();
		}
		return item == null ? null : item.toString();
	}

	private static int codeOf(Object item) {
		if (item instanceof KeyedItem) {
			return ((KeyedItem) item).getKey();
		}
		if (item instanceof CodeTables.Entry) {
			try {
				return Integer.parseInt(((CodeTables.Entry) item).getCode());
			} catch (NumberFormatException e) {
				return 0;
			}
		}
		return 0;
	}
}
