package ch.talterio.jfw.ui;

import javax.swing.JComponent;

/**
 * gr.nat's name of {@link ch.talterio.jfw.gui.SizeUtil}: widths of fields in characters.
 */
public class ComponentUtil extends ch.talterio.jfw.gui.SizeUtil {

	public static void applySize(JComponent component, int columns) {
		setWidth(component, columns);
	}

	/**
	 * Same as applySize: both set the width in characters, not in pixels.
	 */
	public static void configure(JComponent component, int columns) {
		setWidth(component, columns);
	}
}
