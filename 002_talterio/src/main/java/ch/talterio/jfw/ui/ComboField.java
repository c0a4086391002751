package ch.talterio.jfw.ui;

import javax.swing.ComboBoxModel;

/**
 * Selection of a code from a code list (program 002): the items' text is their code (e.g. "CH");
 * the field may be mandatory.
 */
public class ComboField extends ch.talterio.jfw.gui.ComboBox {
	private static final long serialVersionUID = 1L;

	private boolean mandatory;

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void setCodeModel(ComboBoxModel model) {
		setModel(model);
		// No item is preselected after a new model.
		setSelectedIndex(-1);
	}

	/** Selects the item whose code is the text; no selection when no item has it. */
	public void selectCode(String code) {
		for (int i = 0; i < getItemCount(); i++) {
			// Matches the item's text (String.valueOf), and the first match wins. A null code
			// selects nothing.
			if (code != null && code.equals(String.valueOf(getItemAt(i)))) {
				setSelectedIndex(i);
				return;
			}
		}
		setSelectedIndex(-1);
	}

	/** Selects the item, or the item whose code is the given text (e.g. "CH"). */
	@Override
	public void setSelectedItem(Object item) {
		// A String that matches no item's text is passed on as it is.
		if (item instanceof String) {
			for (int i = 0; i < getItemCount(); i++) {
				if (item.equals(String.valueOf(getItemAt(i)))) {
					super.setSelectedItem(getItemAt(i));
					return;
				}
			}
		}
		super.setSelectedItem(item);
	}

	/** The index of the selected item, -1 without selection. */
	public int getSelectionIndex() {
		return getSelectedIndex();
	}

	public void setMandatory(boolean mandatory) {
		this.mandatory = mandatory;
	}

	public boolean isMandatory() {
		return mandatory;
	}
}
