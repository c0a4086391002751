package ch.talterio.jfw.swing;

import java.util.Vector;
import javax.swing.ComboBoxModel;

/** ComboBox of the framework under the name some parts import. */
public class ComboBox extends ch.talterio.jfw.gui.BaseComboBox {
	private static final long serialVersionUID = 1L;

	public ComboBox() {
		super();
	}

	public ComboBox(ComboBoxModel<?> model) {
		super(model);
	}

	public ComboBox(Object[] items) {
		super(items);
	}

	public ComboBox(Vector<?> items) {
		super(items);
	}

	/** This box edits its text in the outside input component (com.A.A.A_2). */
	@Override
	protected javax.swing.ComboBoxEditor createEditor() {
		return new com.A.A.A_2();
	}
}
