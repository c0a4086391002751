package ch.talterio.jfw.ui;

import ch.talterio.jfw.gui.Validatable;

/** Date input (dd.MM.yyyy) that is valid when empty or holding a date (program 002). */
public class DateInput extends ch.talterio.jfw.gui.DateField implements Validatable {
	private static final long serialVersionUID = 1L;

	public boolean isInputValid() {
		// Blank counts as valid; text that yields no date is invalid.
		return getText().trim().length() == 0 || getDate() != null;
	}
}
