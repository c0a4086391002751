package ch.talterio.jfw.gui;

/** TextFieldUtil under the name 006 pub/color imports. */
public class ComponentUtils extends TextFieldUtil {

	/**
	 * The private constructor means the class cannot be instantiated; only its inherited static
	 * members are used.
	 */
	private ComponentUtils() {
	}
}
