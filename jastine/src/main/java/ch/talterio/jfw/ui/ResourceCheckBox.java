package ch.talterio.jfw.ui;

import ch.talterio.jfw.gui.CheckBox;
import javax.swing.ButtonGroup;

/** CheckBox of the framework under the name some parts import. */
public class ResourceCheckBox extends ch.talterio.jfw.ui.CheckBox {
	private static final long serialVersionUID = 1L;

	public ResourceCheckBox() {
		super();
	}

	/**
	 * key is passed on unchanged, as in the other constructors.
	 */
	public ResourceCheckBox(String key) {
		super(key);
	}

	public ResourceCheckBox(String key, boolean selected) {
		super(key, selected);
	}

	/**
	 * The key and the button group both go to CheckBox unchanged.
	 */
	public ResourceCheckBox(String key, ButtonGroup group) {
		super(key, group);
	}
}
