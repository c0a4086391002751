package ch.talterio.jfw.gui;

import ch.talterio.jfw.Messages;

/**
 * A radio button whose text is a resource key (like {@link JfwButton}).
 */
public class RadioButton extends ch.talterio.jfw.ui.JfwRadioButton {
	private static final long serialVersionUID = 1L;

	public RadioButton() {
		super();
	}

	public RadioButton(String key) {
		super();
		setText(key);
	}

	public RadioButton(String key, boolean selected) {
		super();
		setText(key);
		setSelected(selected);
	}

	@Override
	public void setText(String key) {
		// As in JfwButton: null or empty text is set as it is, and any other text is a resource
		// key.
		super.setText(key == null || key.isEmpty() ? key : Messages.getInstance().getString(key));
	}

	/** Selects or deselects the button (other names: setChecked, setState). */
	public void setChecked(boolean checked) {
		setSelected(checked);
	}

	public void setState(boolean checked) {
		setSelected(checked);
	}

	/** An option that may not be changed is shown disabled. */
	public void setEditable(boolean editable) {
		setEnabled(editable);
	}

	/** A button of the group (part 003). */
	public RadioButton(String key, RadioButtonGroup group) {
		// group must not be null; the button joins it after its text is set.
		this(key);
		group.add(this);
	}

	/**
	 * Sets the first selection (when the data is loaded), not counted as a change. Deselecting the
	 * chosen button of a group leaves the group without a choice (setSelected(false) keeps it).
	 */
	public void initSelected(boolean selected) {
		// A ButtonGroup keeps its selected button on setSelected(false), so only this case clears
		// the group; without a group, setSelected is enough.
		if (!selected && isSelected() && getModel().getGroup() != null) {
			getModel().getGroup().clearSelection();
		} else {
			setSelected(selected);
		}
	}

	/**
	 * Only stored and reported; nothing in this class checks it.
	 */
	private boolean required;

	/** A required choice (part 003's personal data). */
	public void setRequired(boolean required) {
		this.required = required;
	}

	public boolean isRequired() {
		return required;
	}
}
