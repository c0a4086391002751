package ch.talterio.jastine.fields;

import ch.talterio.jastine.gui.ValidationMessage;
import ch.talterio.jfw.LocaleManager;
import ch.talterio.jfw.list.ListEntry;
import ch.talterio.jfw.tools.DialogGuard;
import ch.talterio.jfw.tools.InputValue;
import ch.talterio.jfw.tools.NumberTools;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Iterator;

/**
 * Number field.
 */
public class NumberField extends Item implements FieldValue {

	// Constants
	public final static boolean TRUE_FLAG = true;
	public final static boolean FALSE_FLAG = false;

	// Instance variables
	protected double value;
	private int precision;
	private int scale;
	/**
	 * nullFlag starts equal to nullable; setNullable and reset keep that pairing, and
	 * hasNullStateChanged reports any difference between the two.
	 */
	private boolean nullable = false;
	private boolean nullFlag = nullable;
	private DecimalFormat format = null;
	private String pattern = null;

	public NumberField() {
		this(null, null);
	}

	public NumberField(FieldFormat mask, EditContext context) {
		this(mask, context, FALSE_FLAG, -1);
	}

	public NumberField(FieldFormat mask, EditContext context, int maxLength) {
		this(mask, context, FALSE_FLAG, maxLength);
	}

	public NumberField(FieldFormat mask, EditContext context, boolean nullable) {
		this(mask, context, nullable, -1);
	}

	public NumberField(FieldFormat mask, EditContext context, boolean nullable, int maxLength) {
		this(mask, context, null, nullable, maxLength);
	}

	public NumberField(FieldFormat mask, EditContext context, String name) {
		this(mask, context, name, FALSE_FLAG, -1);
	}

	public NumberField(FieldFormat mask, EditContext context, String name, boolean nullable, int maxLength) {
		// Without an explicit size this defaults to size 3, precision 4 and scale 0.
		this(mask, context, name, 3, 4, 0, nullable, maxLength);
	}

	public NumberField(FieldFormat mask, EditContext context, String name, boolean nullable) {
		this(mask, context, name, 3, 4, 0, nullable, -1);
	}

	public NumberField(FieldFormat mask, EditContext context, String name, int size) {
		this(mask, context, name, size, FALSE_FLAG);
	}

	public NumberField(FieldFormat mask, EditContext context, String name, int size, boolean nullable) {
		this(mask, context, name, size, 4, 0, nullable, -1);
	}

	public NumberField(FieldFormat mask, EditContext context, String name, int precision, int scale) {
		this(mask, context, name, precision, scale, FALSE_FLAG);
	}

	public NumberField(FieldFormat mask, EditContext context, String name, int precision, int scale, boolean nullable) {
		// The size is fixed at 3 here; precision and scale are passed through as given.
		this(mask, context, name, 3, precision, scale, nullable, -1);
	}

	public NumberField(FieldFormat mask, EditContext context, String name, int size, int precision, int scale) {
		this(mask, context, name, size, precision, scale, FALSE_FLAG, -1);
	}

	public NumberField(FieldFormat mask, EditContext context, String name, int size, int precision, int scale, int maxLength) {
		this(mask, context, name, size, precision, scale, FALSE_FLAG, maxLength);
	}

	public NumberField(FieldFormat mask, EditContext context, String name, int size, int precision, int scale, boolean nullable) {
		this(mask, context, name, size, precision, scale, nullable, -1);
	}

	public NumberField(
		FieldFormat mask,
		EditContext context,
		String name,
		int size,
		int precision,
		int scale,
		boolean nullable,
		int maxLength) {

		super(mask, context, name, size, maxLength);

		// Called before the format is set so nullFlag starts equal to nullable; nothing here
		// depends on the format yet.
		this.setNullable(nullable);
		this.precision = precision;
		this.scale = scale;

		// set formatting
		setFormat(LocaleManager.getInstance().getDecimalFormat());
		// The pattern is applied on every getFormat call, so setPattern takes effect without
		// replacing the format object.
		setPattern("#,##0");
	}

	@Override
	public byte getDatatype() {
		return 3;
	}

	/**
	 * Set object value. Value can be either null, a Double object, or a numeric String.
	 */
	@Override
	public boolean assignValue(Object newValue) {
		// A null assignment always succeeds and stores 0.0; where nulls are allowed it clears the
		// null flag rather than setting it.
		if (newValue == null) {
			if (isNullAllowed()) {
				this.setNull(false);
			}
			// reset value:
			value = 0.0;
			return true;
		}

		if (newValue instanceof Double) {
			// Rounding uses this field's precision and scale, so the stored value may differ from
			// the argument.
			this.value = NumberTools.round(((Double) newValue).doubleValue(), precision, scale);
			updateNullOnZero();
			return true;
		}

		// parse into double anyway:
		try {
			this.value = NumberTools.round(Double.parseDouble(newValue.toString()), precision, scale);
			updateNullOnZero();
			return true;
		} catch (Exception e) {
			// On a parse failure the value is still replaced by whatever number can be extracted
			// from the text, but false is returned so the caller knows the input was not clean.
			this.value = NumberTools.round(DialogGuard.extractNumber(newValue.toString()), precision, scale);
			return false;
		}
	}

	/**
	 * Turns the null flag on, when the current value is zero.
	 */
	private void updateNullOnZero() {
		// Zero doubles as the "empty" value, so a zero result on a nullable field marks it null;
		// read-only fields never take the null flag.
		if (value == 0.0 && isNullAllowed()) {
			if (!(this instanceof ReadOnlyField)) {
				setNull(true);
			}
		}
	}

	@Override
	public final boolean roundValue() {

		boolean changed = false;

		boolean isDbNull = isNullFlag();

		// compute current value as a rounded double:
		double roundedValue = NumberTools.round(getRoundedValue(), precision, scale);

		// update value:
		if (value != roundedValue) {
			changed = true;
			// A value that rounds to zero is assigned as null, which resets the stored value and
			// clears the null flag where nulls are allowed.
			assignValue((roundedValue == 0) ? null : new Double(roundedValue));
		} else {
			// check if DB-NULL flag has changed:
			changed = (isDbNull != isNullFlag());
		}

		return changed;
	}

	/**
	 * @return current numeric value.
	 */
	public double getRoundedValue() {
		return value; // no flag-check: return current value
	}

	/**
	 * Returns the formatted value, or null if no value is set.
	 */
	@Override
	public String getFormattedText() {

		// value is not initialized/set and null flag is not turned on?
		if (value == 0.0 && !isNullFlag()) {
			return null;
		}

		return getFormat().format(value);
	}

	@Override
	public Object getObjectValue() {

		// value is not initialized/set and null flag is not turned on?
		if (value == 0.0 && !isNullFlag()) {
			return null;
		}

		return new Double(value);
	}

	@Override
	public boolean parseInput(InputValue t) {
		boolean valid = true;

		NumberFormat parser = LocaleManager.getInstance().getNumberFormat();
		// Empty input is accepted and stored as null without running validateInput.
		if (t.getInput() == null || "".equals(t.getInput())) {
			t.setValue(null);
		} else {
			if (canParse(t)) {
				try {
					// The parser comes from the locale, so grouping and decimal separators follow
					// the user's locale rather than Java's default.
					double temp = NumberTools.round(parser.parse(t.getInput().toString()).doubleValue(), precision, scale);
					t.setValue(new Double(temp));
					// check maximum length:
					if (getMaxTextLength() >= 0 && NumberTools.countDigits(temp) > getMaxTextLength()) {
						valid = false;
						t.setValue(null);
						setErrorMessage(new ValidationMessage("_NumberToBig", new Object[] { String.valueOf(getMaxTextLength())}));
					}
				} catch (ParseException e) {
					valid = false;
				}
			} else {
				valid = false;
			}

			if (!valid) {
				// set alternate error, if not already set:
				if (getErrorKey() == null) {
					setErrorKey("NumberFormatExeption");
				}
			} else {
				valid = validateInput(t);
			}
		}

		return valid;
	}

	@Override
	public final double getDoubleValue() {
		return value;
	}

	/**
	 * @return Returns the pattern.
	 */
	@Override
	public final String getPattern() {
		return pattern;
	}

	/**
	 * @param pattern The pattern to set.
	 */
	public void setPattern(String pattern) {
		this.pattern = pattern;
	}

	/**
	 * @return Returns the format.
	 */
	public DecimalFormat getFormat() {
		format.applyPattern(getPattern());
		return format;
	}

	/**
	 * @param format The format to set.
	 */
	public void setFormat(DecimalFormat format) {
		this.format = format;
	}

	/**
	 * Returns true if the this field's content is equal to the argument object.
	 */
	@Override
	public boolean isEqualTo(Object o) {
		// Null or non-numeric arguments are compared as whatever asDouble yields, so the null flag
		// is used below to tell zero from null.
		boolean matches = DialogGuard.asDouble(o) == this.getDoubleValue();
		// also match null:
		if (matches) {
			// With the null flag on, a null argument does not match; with it off, a zero argument
			// does not match, since zero then means "unset".
			if (isNullFlag()) {
				if (o == null) {
					matches = false;
				}
			} else {
				if (o != null && DialogGuard.asDouble(o) == 0) {
					matches = false;
				}
			}
		}

		return matches;
	}

	/**
	 * Returns true if the two given objects represent the same number.
	 */
	@Override
	public boolean isSameValue(Object o1, Object o2) {
		return toDouble(o1) == toDouble(o2);
	}

	/**
	 * Turns the given object (number, double or string) into a double.
	 *
	 * @param o object (Double, Number or String) to be converted into a double.
	 */
	private double toDouble(Object o) {
		double d;
		if (o == null) {
			d = 0.0;
		} else if (o instanceof Double) {
			d = ((Double) o).doubleValue();
		} else {
			try {
				d = Double.parseDouble(o.toString());
			} catch (Exception e) {
				d = DialogGuard.extractNumber(o.toString());
			}
		}

		return d;
	}

	@Override
	public boolean isRequiredFilled() {
		if (isFlagSet(2)) {
			// The field counts as filled only when flag 2 is set and it holds a non-zero value or
			// its null state differs from the initial one.
			if (value != 0.0 || hasNullStateChanged()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void onFlagChange(int currentMode) {
		// check nullable:
		if (isFlagSet(7)) {
			// Outside mode flag 2, a field that is not nullable cannot keep a null flag, so the
			// flag is cleared before the base class handles the change.
			if (!DialogGuard.hasFlag(currentMode, 2)) {
				if (isNullFlag() && !isNullable()) {
					setNull(false);
				}
			}
		}
		super.onFlagChange(currentMode);
	}

	@Override
	public boolean hasNonZeroValue() {
		if (value != 0.0) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isPresent() {
		return hasNonZeroValue() || isNullFlag();
	}

	/**
	 * Formats the current value with at most as many fraction digits as the scale
	 * allows; returns null if the value is zero.
	 */
	@Override
	public String formatWithScale() {
		// Zero gives null, matching the rule that zero means no value.
		if (value == 0.0) {
			return null;
		}
		String format = null;
		switch (this.scale) {
			// Zero or negative scales format without fraction digits, and scale 50 is treated as
			// two digits; any other scale above 6 falls back to six.
			case -6 :
			case -5 :
			case -4 :
			case -3 :
			case -2 :
			case -1 :
			case 0 :
				format = "#";
				break;
			case 1 :
				format = "#.#";
				break;
			case 2 :
			case 50 :
				format = "#.##";
				break;
			case 3 :
				format = "#.###";
				break;
			case 4 :
				format = "#.####";
				break;
			case 5 :
				format = "#.#####";
				break;
			case 6 :
				format = "#.######";
				break;
			default :
				format = "#.######";
				break;
		}
		DecimalFormat decimalFormat = new DecimalFormat(format);
		return decimalFormat.format(this.value);
	}

	/**
	 * Set the is NULLable flag. Setting this flag to true, will set the current
	 * dbNull state to true. False otherwise.
	 */
	public void setNullable(boolean nullable) {
		this.nullable = nullable;

		// init null state:
		this.nullFlag = this.nullable;
	}

	public boolean isNullable() {
		return nullable;
	}

	/**
	 * Set the null state of the current value of this field.
	 */
	public void setNull(boolean nullValue) {
		if (this.nullFlag != nullValue) {
			setChanged();
		}
		this.nullFlag = nullValue;
	}

	/**
	 * Checks to 'null' (not-existent) state of the value on this field.
	 */
	public boolean isNullFlag() {
		// Read-only fields never report null, whatever the stored flag holds.
		if (this instanceof ReadOnlyField) {
			return false;
		}
		return this.nullFlag;
	}

	public boolean hasNullStateChanged() {
		return nullable != nullFlag;
	}

	@Override
	public void reset() {
		// The null flag is restored before the base reset runs.
		setNull(nullable);
		super.reset();
	}

	/**
	 * Resets the null state of this field to its initial state and returns 0.0.
	 */
	public double resetValue() {
		setNull(nullable);
		toDouble(1);
		return 0.0;
	}

	public int getScale() {
		return scale;
	}

	public void setScale(int scale) {
		this.scale = scale;
	}

    /**
     * @return Returns the precision.
     */
    public int getPrecision() {
        return precision;
    }
    /**
     * @param precision The precision to set.
     */
    public void setPrecision(int precision) {
        this.precision = precision;
    }
    /* (non-Javadoc)
     * @see ch.talterio.jastine.fields.Item#getDisplayText()
     */
    @Override
    public String getDisplayText() {
        if (isPresent()) {
        	return formatWithScale();
        } else {
            return "";
        }
    }
	/** {@inheritDoc} */
	@Override
	public void setFromText(String newText) {
		// extract numerical value from text (i.e. remove non-numeric characters):
		newText = newText.trim();
		StringBuffer buf = new StringBuffer();
		for (int n = 0; n < newText.length(); n++) {
			char c = newText.charAt(n);
			// Only digits, '.', '+' and '-' are kept; a comma is dropped, so "1,5" becomes "15".
			if (Character.isDigit(c) || '.' == c || '+' == c || '-' == c) {
				buf.append(c);
			}
		}

		// parse value and set new value:
		double v;
		try {
			v = Double.parseDouble(buf.toString());
		} catch (NumberFormatException e) {
			return; // not a number: do nothing.
		}

		boolean canApply = false;

		// check that the value is a key in the attached source, if a source is given:
		if (getSourceId() != null) {
			ChoiceList list = getContext().getListCache().getList(getSourceId());
			// An attached source that is missing or empty accepts no value at all.
			if (list != null && list.size() > 0) {
				for (Iterator choices = list.iterator(); choices.hasNext();) {
					ListEntry choice = (ListEntry) choices.next();
					// Keys are compared with the value truncated to int, so 2.9 matches key 2, yet
					// the untruncated 2.9 is stored.
					if (choice.getKey() == (int) v) {
						canApply = true;
						break;
					}
				}
			}
		} else { // no 'source' given: apply value:
			canApply = true;
		}

		if (canApply) {
			setObjectValue(new Double(v));
		}
	}
}
