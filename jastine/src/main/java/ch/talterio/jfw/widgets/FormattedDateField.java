package ch.talterio.jfw.widgets;

import ch.talterio.jfw.ui.EditorWrapper;

/** EditorWrapper of the framework under the name some parts import. */
public class FormattedDateField extends ch.talterio.jfw.widgets.DateChooserField {
	/**
	 * Fixed, so serialized forms stay readable as long as the fields don't change.
	 */
	private static final long serialVersionUID = 1L;

	public FormattedDateField() {
		super();
	}

	/**
	 * The format is passed to DateChooserField as it is.
	 */
	public FormattedDateField(Object format) {
		super(format);
	}
}
