package ch.talterio.jfw.ui;

import javax.swing.ButtonGroup;

/** Radio button with a resource-key text in a group (program 002); may be mandatory. */
public class ResourceRadioButton extends ch.talterio.jfw.gui.RadioButton {
	private static final long serialVersionUID = 1L;

	private boolean mandatory;

	public ResourceRadioButton(String key, ButtonGroup group) {
		super(key);
		// Without a group, the button stands alone.
		if (group != null) {
			group.add(this);
		}
	}

	public void setChecked(boolean checked) {
		setSelected(checked);
	}

	public void setMandatory(boolean mandatory) {
		this.mandatory = mandatory;
	}

	/**
	 * Only a flag; checking it is up to the dialog.
	 */
	public boolean isMandatory() {
		return mandatory;
	}
}
