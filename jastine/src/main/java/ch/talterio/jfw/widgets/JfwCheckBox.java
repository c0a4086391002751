package ch.talterio.jfw.widgets;

import ch.talterio.jfw.gui.CheckBox;
import javax.swing.ButtonGroup;

/** CheckBox of the framework under the name some parts import. */
public class JfwCheckBox extends ch.talterio.jfw.gui.CheckBox {
	private static final long serialVersionUID = 1L;

	public JfwCheckBox() {
		super();
	}

	/**
	 * new JfwCheckBox("x", null) calls the ButtonGroup constructor, since a boolean can't be null.
	 */
	public JfwCheckBox(String key) {
		super(key);
	}

	/**
	 * Arguments are passed to CheckBox unchanged.
	 */
	public JfwCheckBox(String key, boolean selected) {
		super(key, selected);
	}

	public JfwCheckBox(String key, ButtonGroup group) {
		super(key, group);
	}
}
