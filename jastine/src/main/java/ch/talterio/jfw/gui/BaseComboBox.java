package ch.talterio.jfw.gui;

import java.util.Vector;
import javax.swing.ComboBoxModel;

/** ComboBox of the framework under the name some parts import. */
public class BaseComboBox extends ch.talterio.jfw.ui.ComboBox {
	private static final long serialVersionUID = 1L;

	/**
	 * Each constructor passes its arguments unchanged to the ComboBox constructor of the same
	 * shape.
	 */
	public BaseComboBox() {
		super();
	}

	public BaseComboBox(ComboBoxModel<?> model) {
		super(model);
	}

	public BaseComboBox(Object[] items) {
		super(items);
	}

	public BaseComboBox(Vector<?> items) {
		super(items);
	}
}
