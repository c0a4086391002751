package ch.talterio.jfw.widgets;

import ch.talterio.jfw.ui.EditorWrapper;

/** EditorWrapper of the framework under the name some parts import. */
public class DatePickerField extends ch.talterio.jfw.ui.EditorWrapper {
	private static final long serialVersionUID = 1L;

	public DatePickerField() {
		super();
	}

	public DatePickerField(Object format) {
		super(format);
	}
}
