package ch.talterio.jfw.widgets;

import ch.talterio.jfw.gui.ComboBox;
import java.util.Vector;
import javax.swing.ComboBoxModel;

/** ComboBox of the framework under the name some parts import. */
public class JfwComboBox extends ch.talterio.jfw.gui.ComboBox {
	private static final long serialVersionUID = 1L;

	public JfwComboBox() {
		super();
	}

	/**
	 * A plain null argument needs a cast, because the ComboBoxModel, Object[] and Vector
	 * constructors all accept it.
	 */
	public JfwComboBox(ComboBoxModel<?> model) {
		super(model);
	}

	/**
	 * Arguments are passed to ComboBox unchanged.
	 */
	public JfwComboBox(Object[] items) {
		super(items);
	}

	public JfwComboBox(Vector<?> items) {
		super(items);
	}
}
