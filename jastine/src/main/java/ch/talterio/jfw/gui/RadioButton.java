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
}
