/*
 * Holds a numeric tax value as a double, together with a flag that decides whether a value of 0 is
 * shown or treated as empty. Values enter through setValue, parseInput and setFromString, and
 * setValue and parseInput round with C.A using the precision and scale fields. setValue switches
 * zero display on when a non-null value of 0 arrives. getText and getObjectValue return null for 0
 * unless zero display is on, while getValue returns null for 0 in every case. The zero flag is
 * compared with its default to decide whether a changed display counts as a value of its own, and
 * NoZeroNumericField subclasses never report zero as shown.
 */
package ch.talterio.jastine.E;

import ch.talterio.jastine.K.ErrorMessage;
import ch.talterio.jfw.R_2;
import ch.talterio.jfw.tools.C;
import ch.talterio.jfw.tools.E;
import ch.talterio.jfw.tools.H;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Iterator;

public class NumericField extends Field implements NumericValue
{

	public static final boolean DEFAULT_SHOW_ZERO = true;
	public static final boolean DEFAULT_HIDE_ZERO = false;

	/**
	 * Stored after rounding; 0 also stands for the empty state, with zeroShown telling a shown 0
	 * apart.
	 */
	protected double value;
	private int precision;
	/**
	 * Number of decimals used for rounding and for the getValue pattern; it is filled from the
	 * constructor's decimalScale argument, not from the scale argument that goes to the Field
	 * constructor.
	 */
	private int scale;
	private boolean zeroShownDefault = false;
	/**
	 * Starts equal to the default, and setZeroShownDefault resets it, so isZeroShownChanged is
	 * false until the display is changed explicitly.
	 */
	private boolean zeroShown = zeroShownDefault;
	private DecimalFormat format = null;
	private String pattern = null;

	public NumericField()
	{
		this(null, null);
	}

	public NumericField(Model model, TaxNode parent)
	{
		this(model, parent, false, -1);
	}

	public NumericField(Model model, TaxNode parent, int fieldType)
	{
		this(model, parent, false, fieldType);
	}

	public NumericField(Model model, TaxNode parent, boolean zeroDefault)
	{
		this(model, parent, zeroDefault, -1);
	}

	public NumericField(Model model, TaxNode parent, boolean zeroDefault, int fieldType)
	{
		this(model, parent, null, zeroDefault, fieldType);
	}

	public NumericField(Model model, TaxNode parent, String ID)
	{
		this(model, parent, ID, false, -1);
	}

	public NumericField(Model model, TaxNode parent, String ID, boolean zeroDefault, int fieldType)
	{
		this(model, parent, ID, 3, 4, 0, zeroDefault, fieldType);
	}

	public NumericField(Model model, TaxNode parent, String ID, boolean zeroDefault)
	{
		this(model, parent, ID, 3, 4, 0, zeroDefault, -1);
	}

	public NumericField(Model model, TaxNode parent, String ID, int scale)
	{
		this(model, parent, ID, scale, false);
	}

	public NumericField(Model model, TaxNode parent, String ID, int scale, boolean zeroDefault)
	{
		this(model, parent, ID, scale, 4, 0, zeroDefault, -1);
	}

	public NumericField(Model model, TaxNode parent, String ID, int scale, int precision)
	{
		this(model, parent, ID, scale, precision, false);
	}

	public NumericField(Model model, TaxNode parent, String ID, int scale, int precision, boolean zeroDefault)
	{
		// Here the arguments land one position later in the full constructor: 3 goes to the Field
		// constructor, scale becomes precision and precision becomes the decimal scale.
		this(model, parent, ID, 3, scale, precision, zeroDefault, -1);
	}

	public NumericField(Model model, TaxNode parent, String ID, int scale, int precision, int decimalScale)
	{
		this(model, parent, ID, scale, precision, decimalScale, false, -1);
	}

	public NumericField(Model model, TaxNode parent, String ID, int scale, int precision, int decimalScale, int fieldType)
	{
		this(model, parent, ID, scale, precision, decimalScale, false, fieldType);
	}

	public NumericField(Model model, TaxNode parent, String ID, int scale, int precision, int decimalScale, boolean zeroDefault)
	{
		this(model, parent, ID, scale, precision, decimalScale, zeroDefault, -1);
	}

	public NumericField(Model model, TaxNode parent, String ID, int scale, int precision, int decimalScale, boolean zeroDefault, int fieldType)
	{
		super(model, parent, ID, scale, fieldType);

		setZeroShownDefault(zeroDefault);

		this.precision = precision;
		this.scale = decimalScale;
		// The pattern set next is applied to this format object each time getFormat is called.
		setFormat(R_2.伽().伺());
		setPattern("#,##0");
	}

	public byte getDatatype()
	{
		return 3;
	}

	/**
	 * Null clears the value to 0 and hides the zero when the field allows showing it. A Double or
	 * a parseable string is rounded and may switch the zero on. Any other text goes through E.F,
	 * is still stored, and makes the method return false.
	 */
	public boolean setValue(Object obj)
	{
		boolean result = true;
		if (obj == null)
		{
			if (isZeroShowable())
			{
				setZeroShown(false);
			}
			this.value = 0d;
		}
		else
		{
			if (obj instanceof Double)
			{
				value = C.A(((Double) obj).doubleValue(), precision, scale);
				updateZeroShown();
			}
			else
			{
				double val = 0d;
				try
				{
					val = Double.parseDouble(obj.toString());
					value = C.A(val, precision, scale);
					updateZeroShown();
				}
				catch (Exception e)
				{
					value = C.A(E.F(obj.toString()), precision, scale);
					result = false;
				}
			}
		}
		return result;
	}

	private void updateZeroShown()
	{
		// Only a 0 reached with a non-null argument turns zero display on, so entering 0 shows "0"
		// while clearing with null leaves the field empty.
		if (value == 0d && isZeroShowable() && this instanceof NoZeroNumericField == false)
		{
			setZeroShown(true);
		}
	}

	/**
	 * Rundet den Wert auf die eingestellte Genauigkeit.
	 */
	public final boolean roundValue()
	{
		// Returns true when rounding changed the stored number or the zero display changed; a
		// rounded result of 0 is passed as null and therefore takes the null branch of setValue.
		boolean zeroShown = isZeroShown();
		double currentValue = C.A(getRawValue(), precision, scale);
		if (value != currentValue)
		{
			setValue(currentValue == 0d ? null : new Double(currentValue));
			return true;
		}
		else if (zeroShown != isZeroShown()) 
		{
			return true;
		}
		return false;
	}

	public double getRawValue()
	{
		return this.value;
	}

	/**
	 * With the default pattern the number gets group separators and no decimals, so 1234567.5 is
	 * rendered as 1234568 with grouping.
	 */
	public String getText()
	{
		if (value == 0 && !isZeroShown())
			return null;

		return getFormat().format(this.value);
	}

	public Object getObjectValue()
	{
		if (value == 0 && !isZeroShown())
			return null;
		else
			return new Double(this.value);
	}

	/**
	 * An empty or null input.B() stores null through input.A and counts as valid. Otherwise the
	 * text must pass isInputValid, is parsed with the number format from R_2, rounded, and stored
	 * through input.A; a result whose C.C exceeds a non-negative getMaxTextLength is cleared and
	 * reported with _NumberToBig. Any failure adds NumberFormatExeption unless an error is already
	 * present, and a valid number goes on to setFromInput, whose result is returned.
	 */
	public boolean parseInput(H input)
	{
		boolean valid = true;

		NumberFormat nf = R_2.伽().佂();

		if (null != input.B() && !"".equals(input.B()))
		{
			if (isInputValid(input))
			{
				try
				{
					double d = C.A(nf.parse(input.B().toString()).doubleValue(), precision, scale);
					input.A(new Double(d));
					if (getMaxTextLength() >= 0 && C.C(d) > getMaxTextLength())
					{
						valid = false;
						input.A(null);
						addMessage(new ErrorMessage("_NumberToBig", new Object[] { String.valueOf(getMaxTextLength()) }));
					}

				}
				catch (ParseException e)
				{
					valid = false;
				}
			}
			else
			{
				valid = false;
			}
			if (!valid)
			{
				if (getError() == null)
					addError("NumberFormatExeption");
			}
			else
			{
				valid = setFromInput(input);
			}
		}
		else
		{
			input.A(null);
		}
		return valid;
	}

	public final double getDoubleValue()
	{
		return this.value;
	}

	public final String getPattern()
	{
		return this.pattern;
	}

	public void setPattern(String pattern)
	{
		this.pattern = pattern;
	}

	/**
	 * The pattern is applied on every call, so setPattern takes effect on the next getText without
	 * replacing the format object.
	 */
	public DecimalFormat getFormat()
	{
		this.format.applyPattern(getPattern());
		return this.format;
	}

	public void setFormat(DecimalFormat format)
	{
		this.format = format;
	}

	/**
	 * The numbers must match first. With zero shown, a null argument is then rejected; with zero
	 * hidden, an argument whose E.C value is 0 is rejected unless it is null. So a stored hidden 0
	 * equals null, and a stored shown 0 equals only a non-null argument.
	 */
	public boolean valueEquals(Object value)
	{
		boolean result = E.C(value) == getDoubleValue();
		if (result)
		{
			if (isZeroShown())
			{
				result = value != null;
			}
			else
			{
				result = value == null || E.C(value) != 0d;
			}
		}
		return result;
	}

	/**
	 * Null counts as 0, so null and 0 compare equal here, unlike in valueEquals.
	 */
	public boolean isEqualValue(Object a, Object b)
	{
		return toDouble(a) == toDouble(b);
	}

	private double toDouble(Object a)
	{
		double v = 0d;
		if (a != null)
		{
			if (a instanceof Double)
			{
				v = ((Double) a).doubleValue();
			}
			else
			{
				try
				{
					v = Double.parseDouble(a.toString());
				}
				catch (Exception e)
				{
					v = E.F(a.toString());
				}
			}
		}

		return v;
	}

	/**
	 * Liefert true, wenn das Feld das Flag 2 hat und der Wert ungleich 0 ist oder die Anzeige der 0 gegenueber dem
	 * Standard geaendert wurde.
	 *
	 * @see Field#hasValue()
	 */
	public boolean hasValue()
	{
		// Flag 2 is required; then either a non-zero number or a zero display that differs from
		// the default makes the field count as filled.
		if (hasFlag(2) && (value != 0 || isZeroShownChanged()))
			return true;
		else
			return false;
	}

	public void setFlag(int FlagMask)
	{
		// Applies when the field carries flag 7, E.A(FlagMask, 2) is false, and a zero is shown
		// against a default that hides it; in that case the zero is hidden before the new flag is
		// set.
		if (hasFlag(7) && !E.A(FlagMask, 2) && isZeroShown() && !isZeroShownDefault())
		{
			setZeroShown(false);
		}
		super.setFlag(FlagMask);
	}

	public boolean isNonZero()
	{
		if (value != 0d)
			return true;
		else
			return false;
	}

	public boolean isPresent()
	{
		return isNonZero() || isZeroShown();
	}

	/**
	 * A stored 0 gives null whatever the zero display. Other values get at most scale decimals and
	 * no grouping, so scale 2 turns 3.14159 into "3.14" and 2.5 into "2.5". Zero and negative
	 * scales give whole numbers, 50 gives two decimals and any other unlisted value six; the
	 * symbols follow the default locale.
	 */
	public String getValue()
	{
		if (value == 0d)
		{
			return null;
		}

		// Bestimmt das Anzeigeformat abhaengig von der Scale (Genauigkeit).
		String formatString = null;

		switch (scale)
		{
		case 1:
			formatString = "#.#";
			break;
		case 2:
			formatString = "#.##";
			break;
		case 3:
			formatString = "#.###";
			break;
		case 4:
			formatString = "#.####";
			break;
		case 5:
			formatString = "#.#####";
			break;
		case 6:
			formatString = "#.######";
			break;
		case -1:
			formatString = "#";
			break;
		case -2:
			formatString = "#";
			break;
		case -3:
			formatString = "#";
			break;
		case -4:
			formatString = "#";
			break;
		case -5:
			formatString = "#";
			break;
		case -6:
			formatString = "#";
			break;
		case 0:
			formatString = "#";
			break;
		case 50:
			formatString = "#.##";
			break;
		default:
			formatString = "#.######";
		}
		return new DecimalFormat(formatString).format(value);

	}

	public void setZeroShownDefault(boolean value)
	{
		this.zeroShownDefault = value;
		// Also resets the current display, so setting a default discards an earlier explicit
		// choice.
		this.zeroShown = zeroShownDefault;
	}

	/**
	 * Liefert den Standardwert von {@link #isZeroShown()}.
	 */
	public boolean isZeroShownDefault()
	{
		return this.zeroShownDefault;
	}

	/**
	 * Wenn <tt>true</tt> wird auch eine 0 angezeigt. Anderfalls wird der leere String angezeigt.
	 */
	public void setZeroShown(boolean value)
	{
		// setChanged fires only on an actual change of the flag.
		if (zeroShown != value)
		{
			this.setChanged();
		}
		this.zeroShown = value;
	}

	/**
	 * Liefert <tt>true</tt>, wenn der Wert 0 anzuzeigen ist.
	 */
	public boolean isZeroShown()
	{
		// NoZeroNumericField instances always report false, although the stored flag is kept.
		if (this instanceof NoZeroNumericField)
		{
			return false;
		}
		return zeroShown;
	}

	/**
	 * Liefert <tt>true</tt>, wenn sich der Wert von {@link #isZeroShown} gegenueber {@link #isZeroShownDefault()}
	 * geaendert hat.
	 */
	public boolean isZeroShownChanged()
	{
		// Compares the stored fields directly, so it ignores the NoZeroNumericField override of
		// isZeroShown.
		return zeroShownDefault != zeroShown;
	}

	public void reset()
	{
		setZeroShown(zeroShownDefault);
		super.reset();
	}

	/**
	 * Restores the default zero display and sets state 1 but leaves the value field untouched; the
	 * returned 0 is the cleared value for the caller.
	 */
	public double clearValue()
	{
		setZeroShown(zeroShownDefault);
		setState(1);
		return 0d;
	}

	public int getScale()
	{
		return scale;
	}

	public void setScale(int scale)
	{
		this.scale = scale;
	}

	public int getPrecision()
	{
		return precision;
	}

	public void setPrecision(int precision)
	{
		this.precision = precision;
	}

	public String getPrintValue()
	{
		if (isPresent())
			return getValue();
		else
			return "";
	}

	/**
	 * Keeps only digits, '.', '+' and '-', so " CHF 1'234.50 " becomes "1234.50" and then 1234.5.
	 * Text that still fails to parse, such as "" or "1-2", leaves the field unchanged without an
	 * error. With a lookup key, the number cut to an int must equal an entry of that code list,
	 * and an empty or missing list rejects every value; without a key any parsed number is
	 * applied.
	 */
	public void setFromString(String s)
	{
		s = s.trim();
		StringBuffer x = new StringBuffer();
		char c;
		for (int i = 0; i < s.length(); i++)
		{
			c = s.charAt(i);
			if (Character.isDigit(c) || '.' == c || '+' == c || '-' == c)
			{
				x.append(c);
			}
		}
		double val;
		try
		{
			val = Double.parseDouble(x.toString());
		}
		catch (NumberFormatException nfe)
		{
			return;
		}

		boolean valueOK = false;

		if (getLookupKey() != null)
		{
			CodeList codeList = getModel().getFormStructure().getCodeList(getLookupKey());

			if (codeList != null && codeList.size() > 0)
			{
				for (Iterator it = codeList.iterator(); it.hasNext();)
				{
					if (((ch.talterio.jfw.V.B) it.next()).C() == (int) val)
					{
						valueOK = true;
						break;
					}
				}
			}
		}
		else
		{
			valueOK = true;
		}
		if (valueOK)
		{
			applyValue(new Double(val));
		}
	}

}
