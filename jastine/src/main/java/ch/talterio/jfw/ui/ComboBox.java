package ch.talterio.jfw.ui;

import java.util.Vector;
import javax.swing.ComboBoxModel;

/** ComboBox of the framework under the name some parts import. */
public class ComboBox extends ch.talterio.jfw.widgets.JfwComboBox {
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
}
