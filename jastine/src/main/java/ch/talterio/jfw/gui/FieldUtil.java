package ch.talterio.jfw.gui;

/** TextFieldUtil under the name 001/006 import. */
public class FieldUtil extends TextFieldUtil {

	/**
	 * Private constructor: the class is used by its name only and never instantiated.
	 */
	private FieldUtil() {
	}
}
