package ch.talterio.jfw.gui;

import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

/**
 * Combo box of the framework dialogs. An entry of a code list is chosen and read by its code; an
 * entry without one by its position (-1: nothing chosen). A required box is tinted while empty;
 * the box is dirty once the user changed the choice.
 */
public class ComboBox extends JComboBox<Object> implements DirtyComponent, java.awt.event.ItemListener {
	private static final long serialVersionUID = 1L;

	private boolean required;
	private boolean dirty;
	private boolean restricted = true;

	public ComboBox() {
		super();
		init();
	}

	@SuppressWarnings("unchecked")
	public ComboBox(ComboBoxModel<?> model) {
		super((ComboBoxModel<Object>) model);
		init();
	}

	public ComboBox(Object[] items) {
		super(items);
		init();
	}

	@SuppressWarnings("unchecked")
	public ComboBox(Vector<?> items) {
		super((Vector<Object>) items);
		init();
	}

	private void init() {
		addItemListener(this);
	}

	/** A changed choice makes the box dirty. */
	public void itemStateChanged(java.awt.event.ItemEvent e) {
		if (e.getStateChange() != java.awt.event.ItemEvent.SELECTED) return;
		boolean old = dirty;
		dirty = true;
		showRequired();
		firePropertyChange("DirtyFlagChanged", old, true);
	}

	/** An editable box edits its text in the framework's input field. */
	@Override
	public void setEditable(boolean editable) {
		if (editable && !editorSet) {
			editorSet = true;
			setEditor(createEditor());
		}
		super.setEditable(editable);
	}

	private boolean editorSet;

	/** The editor of an editable box: a framework text field (jfw.swing.ComboBox: the outside input field). */
	protected javax.swing.ComboBoxEditor createEditor() {
		return new javax.swing.plaf.basic.BasicComboBoxEditor() {
			@Override
			protected javax.swing.JTextField createEditorComponent() {
				javax.swing.JTextField field = new ch.talterio.jfw.widgets.JfwTextField();
				field.setBorder(null);
				return field;
			}
		};
	}

	private boolean indexMode = true;
	private Object accepted;

	/** In index mode the value of the box is the position of the chosen entry, else the entry. */
	public boolean isIndexMode() {
		return indexMode;
	}

	public void setIndexMode(boolean indexMode) {
		this.indexMode = indexMode;
	}

	public boolean isNumericMode() {
		return isIndexMode();
	}

	public int getSelectedPosition() {
		return getSelectedIndex();
	}

	public Object getSelectedValue() {
		return getSelectedItem();
	}

	/** The chosen entry is taken over: the box is clean again. */
	public void accept() {
		accepted = getSelectedItem();
		dirty = false;
	}

	/** The chosen entry was refused: the box goes back to the entry taken over last. */
	public void reject() {
		setSelectedItem(accepted);
		dirty = false;
	}

	/** Text shown for the "nothing chosen" entry. */
	public void setEmptyText(String text) {
		setEmptyItem(text);
	}

	public void selectByCode(Integer code) {
		setSelectedCode(code == null ? -1 : code.intValue());
	}

	public void selectValue(String value) {
		setSelectedItem(value);
	}

	/** The text typed into an editable box. */
	public String getEditorText() {
		Object v = getEditorValue();
		return v == null ? null : v.toString();
	}

	private int displayMode;
	private boolean styled;

	/** How entries are shown (0: text, else as the list's formatter defines). */
	public int getDisplayMode() {
		return displayMode;
	}

	public void setDisplayMode(int displayMode) {
		this.displayMode = displayMode;
	}

	/** A styled box shows its entries in the look of the form fields. */
	public void setStyled(boolean styled) {
		this.styled = styled;
	}

	public boolean isStyled() {
		return styled;
	}

	public int getSelectedCode() {
		return getSelectedIndex() < 0 ? -1 : codeAt(getSelectedIndex());
	}

	public void setSelectedCode(int code) {
		for (int i = 0; i < getItemCount(); i++) {
			if (codeAt(i) == code) {
				setSelectedIndex(i);
				return;
			}
		}
		setSelectedIndex(-1);
	}

	/** The code of the entry at the position (a code list's code or key), else the position. */
	private int codeAt(int index) {
		Object item = getItemAt(index);
		String code = item instanceof ch.talterio.jfw.model.CodeItem ? ((ch.talterio.jfw.model.CodeItem) item).getCode()
				: item instanceof ch.talterio.jastine.CodeTables.Entry ? ((ch.talterio.jastine.CodeTables.Entry) item).getCode()
				: item instanceof ch.talterio.jfw.model.KeyedItem ? String.valueOf(((ch.talterio.jfw.model.KeyedItem) item).getKey())
				: null;
		try {
			return code == null ? index : Integer.parseInt(code.trim());
		} catch (NumberFormatException e) {
			return index;
		}
	}

	public int getSelectedTypeIndex() {
		return getSelectedIndex();
	}

	public void setSelectedTypeIndex(int index) {
		selectIndex(index);
	}

	public void selectIndex(int index) {
		setSelectedIndex(index < getItemCount() ? index : -1);
	}

	public void selectByKey(int key) {
		setSelectedCode(key);
	}

	public void selectItem(Object item) {
		setSelectedItem(item);
	}

	/** Chooses the entry shown with the value's text (e.g. a code list entry by its description), else the value. */
	public void setSelectedValue(Object value) {
		for (int i = 0; value != null && i < getItemCount(); i++) {
			if (value.equals(String.valueOf(getItemAt(i)))) {
				setSelectedIndex(i);
				return;
			}
		}
		setSelectedItem(value);
	}

	public Object getValue() {
		return isEditable() ? getEditor().getItem() : getSelectedItem();
	}

	/** The value of the box as a form component (see {@link #getValue()}). */
	public Object getFormValue() {
		return getValue();
	}

	/** The text typed into an editable box (the chosen entry otherwise). */
	public Object getEditorValue() {
		return getValue();
	}

	public void setMandatory(boolean mandatory) {
		setRequired(mandatory);
	}

	/** Whether text may be typed into the box. */
	public void setTextEditable(boolean editable) {
		setEditable(editable);
	}

	public void setRequired(boolean required) {
		this.required = required;
		showRequired();
	}

	private void showRequired() {
		if (required) setBackground(getSelectedIndex() < 0 ? new java.awt.Color(255, 255, 204)
				: javax.swing.UIManager.getColor("ComboBox.background"));
	}

	public boolean isDirty() {
		return dirty;
	}

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	/** Whether only entries of the list may be chosen (else text may be typed in). */
	public void setRestrictedToList(boolean restricted) {
		this.restricted = restricted;
		setEditable(!restricted);
	}

	public boolean isRestrictedToList() {
		return restricted;
	}

	public void setStrict(boolean strict) {
		setRestrictedToList(strict);
	}

	public void setRestricted(boolean restricted) {
		setRestrictedToList(restricted);
	}

	/** Puts an entry for "nothing chosen" at the top of the list. */
	public void setEmptyItem(Object emptyItem) {
		if (getModel() instanceof DefaultComboBoxModel) ((DefaultComboBoxModel<Object>) getModel()).insertElementAt(
				emptyItem == null ? "" : emptyItem, 0);
	}

	/** Sorts the entries by their text (false keeps the list order). */
	public void setSorted(boolean sorted) {
		if (!sorted || !(getModel() instanceof DefaultComboBoxModel)) return;
		Object selected = getSelectedItem();
		java.util.List<Object> items = new java.util.ArrayList<Object>();
		for (int i = 0; i < getItemCount(); i++) items.add(getItemAt(i));
		items.sort((a, b) -> String.valueOf(a).compareToIgnoreCase(String.valueOf(b)));
		setModel(new DefaultComboBoxModel<Object>(items.toArray()));
		setSelectedItem(selected);
	}

	/** Releases the box: it stops listening to its own item changes. */
	public void destruct() {
		removeItemListener(this);
	}

	/** Part 003: the box shows the entries of another model (e.g. the occupations of a category). */
	public void replaceModel(javax.swing.ComboBoxModel model) {
		setModel(model);
	}

	public void replaceModel(java.util.Collection entries) {
		setModel(new ch.talterio.jfw.model.ItemListModel(entries.toArray()));
	}
}
