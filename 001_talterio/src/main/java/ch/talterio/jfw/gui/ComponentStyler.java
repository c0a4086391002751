package ch.talterio.jfw.gui;

import javax.swing.JComponent;

/** gr.nat's name of {@link SizeUtil}: the width of a label or input in characters. */
public class ComponentStyler extends SizeUtil {

	public static void applyStyle(JComponent component, int columns) {
		// Only the width is set; nothing else about the component is changed.
		setWidth(component, columns);
	}
}
