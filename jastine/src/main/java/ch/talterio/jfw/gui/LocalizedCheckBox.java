package ch.talterio.jfw.gui;

import javax.swing.ButtonGroup;

/** CheckBox of the framework under the name some parts import. */
public class LocalizedCheckBox extends ch.talterio.jfw.ui.ResourceCheckBox {
	private static final long serialVersionUID = 1L;

	/**
	 * Each constructor hands its arguments unchanged to ResourceCheckBox; no behaviour is added.
	 */
	public LocalizedCheckBox() {
		super();
	}

	public LocalizedCheckBox(String key) {
		super(key);
	}

	public LocalizedCheckBox(String key, boolean selected) {
		super(key, selected);
	}

	public LocalizedCheckBox(String key, ButtonGroup group) {
		super(key, group);
	}
}
