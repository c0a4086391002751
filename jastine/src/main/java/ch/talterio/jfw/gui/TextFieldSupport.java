package ch.talterio.jfw.gui;

/** TextFieldUtil under the name 006 persistence/file/PasswordDialog imports. */
public class TextFieldSupport extends TextFieldUtil {

	/**
	 * Private because the class only carries TextFieldUtil's static methods under this name.
	 */
	private TextFieldSupport() {
	}
}
