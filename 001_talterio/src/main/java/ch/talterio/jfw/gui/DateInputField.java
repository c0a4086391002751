package ch.talterio.jfw.gui;

/**
 * Date input field (dd.MM.yyyy, {@link DateField}) that checks its entry.
 */
public class DateInputField extends DateField {
	private static final long serialVersionUID = 1L;

	/** The entry is checked ({@link #verify()}) when the field is left. */
	public DateInputField() {
		// Returning false keeps the focus in the field until it is empty or holds a date.
		setInputVerifier(new javax.swing.InputVerifier() {
			@Override
			public boolean verify(javax.swing.JComponent field) {
				return DateInputField.this.verify();
			}
		});
	}


	/** @return true when the field is empty or holds a date */
	public boolean isInputValid() {
		return getText().trim().isEmpty() || getDate() != null;
	}

	/** Checks the entry (as an input verifier does). */
	public boolean verify() {
		return isInputValid();
	}

	/** Confirms the typed entry (Enter): it is checked. */
	public void confirm() {
		// The result is dropped, so Enter neither blocks nor clears an entry that is not a date.
		verify();
	}

	/**
	 * Shows the entered date again in the field's format (dd.MM.yyyy) and takes it as entered: it is
	 * checked ({@link #verify()}) as when the field is left (a date set for all rows reaches each).
	 */
	public void updateDisplay() {
		if (getDate() != null) {
			// Setting the read date again rewrites the text in dd.MM.yyyy form, whatever form was
			// typed.
			setDate(getDate());
		}
		verify();
	}

	/** The tax year the dates belong to: two-digit years are read in its century. */
	public void setTaxYear(int year) {
		// The year is cut to its century, e.g. 2023 - 2023 % 100 = 2000.
		setMinimumYear(year - year % 100);
	}
}
