package ch.talterio.jfw.gui;

import ch.talterio.jfw.ui.EditorWrapper;

/** EditorWrapper of the framework under the name some parts import. */
public class DateChooser extends ch.talterio.jfw.widgets.FormattedDateField {
	private static final long serialVersionUID = 1L;

	public DateChooser() {
		super();
	}

	/**
	 * The format object goes to FormattedDateField as given and is not checked here.
	 */
	public DateChooser(Object format) {
		super(format);
	}
}
