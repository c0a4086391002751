package ch.talterio.jfw.components;

import java.util.Vector;

/** ComboBox of the framework under the name 006 startpanel imports. */
public class ComboBox extends ch.talterio.jfw.gui.ComboBox {
	private static final long serialVersionUID = 1L;

	public ComboBox(Vector<?> items) {
		super(items);
	}
}
