package ch.talterio.jfw.ui;

import javax.swing.ButtonGroup;

/** CheckBox of the framework under the name some parts import. */
public class CheckBox extends ch.talterio.jfw.widgets.JfwCheckBox {
	private static final long serialVersionUID = 1L;

	public CheckBox() {
		super();
	}

	public CheckBox(String key) {
		super(key);
	}

	public CheckBox(String key, boolean selected) {
		super(key, selected);
	}

	public CheckBox(String key, ButtonGroup group) {
		super(key, group);
	}
}
