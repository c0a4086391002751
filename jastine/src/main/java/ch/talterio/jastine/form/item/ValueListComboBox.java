package ch.talterio.jastine.form.item;

import javax.swing.ComboBoxModel;

/** Combo box of a form field whose entries come from the field's value list. */
public class ValueListComboBox extends ch.talterio.jfw.widgets.JfwComboBox {
	private static final long serialVersionUID = 1L;

	public ValueListComboBox() {
		super();
	}

	/** Shows the entries of the value list model. */
	public void setListModel(ComboBoxModel<?> model) {
		// The cast is unchecked; it only fits the model to setModel's type, and the model object
		// itself is passed on as given.
		@SuppressWarnings("unchecked")
		ComboBoxModel<Object> m = (ComboBoxModel<Object>) model;
		setModel(m);
	}
}
