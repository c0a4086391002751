package ch.talterio.jfw.ui;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date input field: the text is read as a date in its format; like {@link ValidatingTextField}
 * typing marks it dirty and leaving it validates the chain.
 */
public class ValidatingDateField extends ValidatingTextField {
	private static final long serialVersionUID = 1L;

	/**
	 * Default pattern; the constructor makes it strict before any use.
	 */
	private DateFormat format = new SimpleDateFormat("dd.MM.yyyy");
	private Date selectedDate;

	public ValidatingDateField() {
		super();
		// Strict parsing: day 31 in a 30-day month is refused rather than rolled into the next
		// month.
		format.setLenient(false);
	}

	public ValidatingDateField(String pattern) {
		this();
		setDateFormat(pattern);
	}

	public void setDateFormat(String pattern) {
		// A null pattern keeps the current format.
		if (pattern == null) return;
		format = new SimpleDateFormat(pattern);
		format.setLenient(false);
		// Shows the current date again in the new pattern; this replaces the text and marks the
		// field clean.
		setSelectedDate(selectedDate);
	}

	/** The pattern of the date format (e.g. dd.MM.yyyy). */
	public String getDatePattern() {
		return format instanceof SimpleDateFormat ? ((SimpleDateFormat) format).toPattern() : null;
	}

	public void setCustomDateFormat(String pattern) {
		setDateFormat(pattern);
	}

	/** Reads the typed text as the selected date (no date when the text is empty or no date). */
	public void commitEdit() {
		String text = getText().trim();
		if (text.isEmpty()) {
			selectedDate = null;
			return;
		}
		try {
			// parse reads from the start and may ignore trailing text after a valid date.
			selectedDate = format.parse(text);
		} catch (ParseException e) {
			// Text that cannot be parsed leaves no date, like an empty field; the text itself
			// stays.
			selectedDate = null;
		}
	}

	public Date getSelectedDate() {
		return selectedDate;
	}

	public void setSelectedDate(Date date) {
		selectedDate = date;
		setFieldValue(date == null ? "" : format.format(date));
	}

	public void setDate(Date date) {
		setSelectedDate(date);
	}
}
