package ch.talterio.jfw.components;

/** A text input field ({@link ch.talterio.jfw.gui.InputField}) under the name part 003 imports. */
public class InputField extends ch.talterio.jfw.gui.InputField {

	private static final long serialVersionUID = 1L;

	public InputField(int columns) {
		super(columns);
	}
}
