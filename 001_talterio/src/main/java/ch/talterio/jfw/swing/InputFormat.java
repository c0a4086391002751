package ch.talterio.jfw.swing;

import javax.swing.JComponent;

/**
 * gr.nat's name of {@link ch.talterio.jfw.gui.SizeUtil}: the width of an input in characters.
 */
public class InputFormat extends ch.talterio.jfw.gui.SizeUtil {

	/**
	 * columns is a width in characters, not in pixels.
	 */
	public static void apply(JComponent component, int columns) {
		setWidth(component, columns);
	}
}
