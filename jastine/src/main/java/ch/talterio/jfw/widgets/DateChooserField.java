package ch.talterio.jfw.widgets;

import ch.talterio.jfw.ui.EditorWrapper;

/** EditorWrapper of the framework under the name some parts import. */
public class DateChooserField extends ch.talterio.jfw.widgets.DatePickerField {
	private static final long serialVersionUID = 1L;

	public DateChooserField() {
		super();
	}

	public DateChooserField(Object format) {
		super(format);
	}
}
