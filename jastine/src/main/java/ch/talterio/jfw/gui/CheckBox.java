/*
 * Swing check box that sends each setText through Messages, so the text given to a constructor or
 * to a later call is treated as a key and shown as its message.
 */
package ch.talterio.jfw.gui;

import ch.talterio.jfw.Messages;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;

/** Check box whose text is a resource key; in a button group it acts as a choice. */
public class CheckBox extends JCheckBox {
	private static final long serialVersionUID = 1L;

	public CheckBox() {
		super();
	}

	public CheckBox(String key) {
		super();
		setText(key);
	}

	public CheckBox(String key, boolean selected) {
		this(key);
		setSelected(selected);
	}

	public CheckBox(String key, ButtonGroup group) {
		this(key);
		// A null group is skipped and the box stays ungrouped.
		if (group != null) group.add(this);
	}

	/**
	 * Same effect as setSelected, as are the two setters below.
	 */
	public void setChecked(boolean checked) {
		setSelected(checked);
	}

	public void setSelectedValue(boolean selected) {
		setSelected(selected);
	}

	public void setSelectedState(boolean selected) {
		setSelected(selected);
	}

	@Override
	public void setText(String key) {
		// A null or empty key is set unchanged with no lookup, so setText("") shows nothing.
		super.setText(key == null || key.isEmpty() ? key : Messages.getInstance().getString(key));
	}
}
