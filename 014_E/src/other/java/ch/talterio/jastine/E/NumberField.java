/*
 * Numeric field that stores a double, rounded by U.H.A to integerDigits and decimalDigits, plus a
 * filled flag that tells an explicit zero apart from an empty field. setValue, readFrom and
 * setText take input from objects, form fields and free text. getText, getObjectValue and
 * getDisplayText give null or empty output for an unfilled zero. defaultFilled is the starting and
 * reset state of filled, and hasContent and isFilledChanged compare the two.
 */
package ch.talterio.jastine.E;

import ch.talterio.jastine.K.C_2;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Iterator;

public class NumberField extends E implements AA {
	/* === Konstanten === */
	public static final boolean FLAG_TRUE  = true;
	public static final boolean FLAG_FALSE = false;

	/* === Properties === */
	protected double         value;


	/* === Private Instanzenvariablen === */
	private int     integerDigits;
	private int     decimalDigits;
	private boolean defaultFilled                                            = false;
	private boolean filled                                                   = defaultFilled;

	private DecimalFormat   format                                    = null;
	private String  pattern                                   = null;


	/* === Konstruktoren === */
	public NumberField() {
		this(null, null);
	}

	public NumberField(t inMain, K inAttributes) {
		this(inMain, inAttributes, false, -1);
	}

	public NumberField(t inMain, K inAttributes, int inOfficeRelPos) {
		this(inMain, inAttributes, false, inOfficeRelPos);
	}

	public NumberField(t inMain, K inAttributes, boolean nullOnInit) {
		this(inMain, inAttributes, nullOnInit, -1);
	}
	
	public NumberField(t inMain, K inAttributes, boolean nullOnInit, int inOfficeRelPos) {
	this(inMain, inAttributes, null, nullOnInit, inOfficeRelPos);
	}

	public NumberField(t inMain, K inAttributes, String configString) {
		this(inMain, inAttributes, configString, false, -1);
	}

	public NumberField(t inMain, K inAttributes, String configString, boolean nullOnInit, int inOfficeRelPos) {
		this(inMain, inAttributes, configString, 3, 4, 0, nullOnInit, inOfficeRelPos);
	}

	public NumberField(t inMain, K inAttributes, String configString, boolean nullOnInit) {
		// Defaults: office position 3, four integer digits, no decimals and no length limit.
		this(inMain, inAttributes, configString, 3, 4, 0, nullOnInit, -1);
	}

	public NumberField(t inMain, K inAttributes, String configString, int inOfficeRelPos) {
		this(inMain, inAttributes, configString, inOfficeRelPos, false);
	}

	public NumberField(t inMain, K inAttributes, String configString, int inOfficeRelPos, boolean nullOnInit) {
		this(inMain, inAttributes, configString, inOfficeRelPos, 4, 0, nullOnInit, -1);
	}

	public NumberField(t inMain, K inAttributes, String configString, int inOfficeRelPos, int integerDigits) {
		this(inMain, inAttributes, configString, inOfficeRelPos, integerDigits, false);
	}

	public NumberField(t inMain, K inAttributes, String configString, int inOfficeRelPos, int integerDigits, boolean nullOnInit) {
		  this(inMain, inAttributes, configString, 3, inOfficeRelPos, integerDigits, nullOnInit, -1);
	}

	public NumberField(t inMain, K inAttributes, String configString, int inOfficeRelPos, int integerDigits, int decimalDigits) {
		this(inMain, inAttributes, configString, inOfficeRelPos, integerDigits, decimalDigits, false, -1);
	}

	public NumberField(t inMain, K inAttributes, String inConfigString, int inOfficeRelPos, int inIntegerDigits, int inDecimalDigits, int maxLen) {
		this(inMain, inAttributes, inConfigString, inOfficeRelPos, inIntegerDigits, inDecimalDigits, false, maxLen);
	}

	public NumberField(t inMain, K inAttributes, String configString, int inOfficeRelPos, int integerDigits, int decimalDigits, boolean nullOnInit) {
		this(inMain, inAttributes, configString, inOfficeRelPos, integerDigits, decimalDigits, nullOnInit, -1);
	}

	/**
	 * dieser Konstruktor wird von allen oberen Konstruktoren benutzt
	 * 
	 * @param inMain
	 *            verweis ums Hauptelement
	 * @param inAttributes
	 * @param configString
	 * @param inOfficeRelPos
	 * @param integerDigits
	 *            Anzahl Stellen vor dem Komma
	 * @param decimalDigits
	 *            Anzahl Stellen nach dem Komma
	 * @param maxLen
	 *            maximale Laenge, -1 fuer keine Beschraenkung
	 */
	public NumberField(
		t inMain,
		K inAttributes,
		String configString,
		int inOfficeRelPos,
		int integerDigits,
		int decimalDigits,
		boolean nullOnInit,
		int maxLen) {
		super(inMain, inAttributes, configString, inOfficeRelPos, maxLen);

		// This also sets filled, so nullOnInit decides the initial filled state.
		setDefaultFilled(nullOnInit);

		this.integerDigits  = integerDigits;
		this.decimalDigits  = decimalDigits;

		setFormat(ch.talterio.jfw.Q.吸().吵());

		// With "#,##0" getText shows grouped integers and never fraction digits, whatever
		// decimalDigits is.
		setPattern("#,##0");
	}

	@Override
	public byte getDatatype() {
		return 3;
	}
	
	/**
	 * Zulaessige Objekte: Double, anything which answers to toString
	 */
	@Override
	public boolean setValue(Object val) {
		boolean  ret = true;
		
		// Null clears filled only when Ⅹ() is true; otherwise an earlier filled state stays with
		// value 0.
		if (val == null) {
			// just take 0 as value as the default
			if (Ⅹ()) this.setFilled(false);
			value = 0.d;
		}
		else if (val instanceof Double) {
			value = ch.talterio.jfw.U.H.A(((Double) val).doubleValue(), integerDigits, decimalDigits);
			markFilledIfZero();
		}
		else {
			try {
				value = ch.talterio.jfw.U.H.A(Double.parseDouble(val.toString()), integerDigits, decimalDigits);
				markFilledIfZero();
			}
			catch (Exception ex) {
				// Unparsable text still gets a value through U.C.F, but filled is not updated and
				// false reports the failure.
				value = ch.talterio.jfw.U.H.A(ch.talterio.jfw.U.C.F(val.toString()), integerDigits, decimalDigits);
				ret   = false;
			}
		}
		
		return ret;
	}

	private void	markFilledIfZero() {
		// Only an explicit zero sets filled, so a later getText shows "0" instead of null; q
		// instances are excluded.
		if (value == 0 && Ⅹ() && (! (this instanceof q)) ) {
			setFilled(true);
		}
	}
	
	/**
	 * rundet den aktuellen Wert laut Definition des Feldes.
	 * 
	 * @return true, wenn der Wert oder der Fuellstatus veraendert wurde.
	 */
	@Override
	public final boolean roundValue() {
		double  d        = getValue();
		boolean oldFlag  = isFilled();

		d = ch.talterio.jfw.U.H.A(d, integerDigits, decimalDigits);

		// A changed result goes back through setValue, where a rounded 0 is passed as null and
		// clears filled when Ⅹ() holds.
		if (this.value != d) {
			// a value of 0 is set as null
			setValue(d == 0 ? null : new Double(d));
			
			return true;
		}
		else {
			if (oldFlag != isFilled()) {
				return true;
			}
			else {
				return false;
			}
		}
	}


	public double getValue() {
		return this.value;
	}


	@Override
	public String getText() {
		// A zero counts as empty unless filled, so null means "no text", not 0.
		if (value == 0 && ! isFilled())
			return null;
		else
			return getFormat().format(this.value);
	}


	@Override
	public Object getObjectValue() {
		if (value == 0 && ! isFilled()) return null;
		
		return new Double(this.value);
	}

	

	@Override
	public boolean readFrom(ch.talterio.jfw.U.F inField) {
		boolean rc     = true;

		// NumberFormat.parse reads only a leading number, so "12abc" yields 12.
		NumberFormat nf = ch.talterio.jfw.Q.吸().吽();
		
		// Null or empty input sets the field value to null and is accepted.
		if (null != inField.B()  &&  ! ("".equals(inField.B())) ) {

			if (A(inField)) {
				try {
					double d = ch.talterio.jfw.U.H.A(nf.parse(inField.B().toString()).doubleValue(), integerDigits, decimalDigits);
					
					inField.A(new Double(d));
					
					if (getMaxTextLength() >= 0) {
						// maxTextLength is compared with U.H.C(d) of the rounded value; on excess
						// the value is removed and "_NumberToBig" is raised with the limit.
						if (ch.talterio.jfw.U.H.C(d) > getMaxTextLength()) {
							// number exceeds max length
							rc = false;
							inField.A(null);
							
							A( new C_2 ("_NumberToBig", new Object[] {String.valueOf(getMaxTextLength())}));
						}
					}
				}
				catch (ParseException pex) {
					rc = false;
				}
			}
			else {
				rc = false;
			}
			
			if (rc == false) {
				// The generic error is added only when no earlier error was recorded, so the
				// "_NumberToBig" message is kept.
				if (Ⅽ() == null) {
					h("NumberFormatExeption");
				}
			}
			else {
				// After a successful parse the final result comes from C(inField).
				rc = C(inField);
			}
		}
		else {
			inField.A(null);
		}

		return rc;
	}

	@Override
	public final double getDoubleValue() {
		return this.value;
	}

	@Override
	public final String getPattern() {
		return this.pattern;
	}

	public void setPattern(String inPattern) {
		this.pattern = inPattern;
	}

	public DecimalFormat getFormat() {
		// The pattern is applied again on every call, which changes the DecimalFormat object held
		// in format.
		this.format.applyPattern(getPattern());
		return this.format;
	}


	public void setFormat(DecimalFormat inFormat) {
		this.format = inFormat;
	}

	@Override
	public boolean matches(Object target) {
		// Equal numbers are required first; the filled flag then decides the null and zero cases.
		boolean rc = (ch.talterio.jfw.U.C.C(target) == getDoubleValue());
		
		if (rc) {
			if (isFilled()) {
				// A filled field never matches a null target, even when the numbers agree.
				if (target == null) {
					rc = false;
				}
				}
			else {
				// An unfilled field never matches a non-null target worth 0, so an empty field
				// differs from an explicit 0.
				if (target != null && ch.talterio.jfw.U.C.C(target) == 0d) {
					rc = false;
				}
			}
		}
		
		return rc;
	}


	@Override
	public boolean sameValue(Object left, Object right) {
		return(toDouble(left) == toDouble(right));
	}


	private double  toDouble(Object o) {
		double  ret = 0d;
		
		if (o != null) {
			if (o instanceof Double) {
				ret = ((Double) o).doubleValue();
			}
			else {
				try {
					ret = Double.parseDouble(o.toString());
				}
				catch (Exception ex) {
					ret = ch.talterio.jfw.U.C.F(o.toString());
				}
			}
		}
		
		return ret;
	}


	@Override
	public boolean hasContent() {
		if (Y(2)) {
			// A zero still counts as content when the filled flag differs from its default.
			if (value != 0d || isFilledChanged()) {
				return true;
			}
		}
		
		return false;
	}
	

	@Override
	public void applyMode(int modifyMode) {
		if (Y(7)  &&
			! ch.talterio.jfw.U.C.A(modifyMode, 2) ) {
			// A field that is filled by default keeps its filled state here.
			if (isFilled() && ! isDefaultFilled()) {
				// set to non filled state
				setFilled(false);
			}
		}
		
		super.applyMode(modifyMode);
	}

	
	@Override
	public boolean isNonZero() {
		return (value != 0 ? true : false);
	}

	@Override
	public boolean isNonZeroOrFilled() {
		return isNonZero() || isFilled();
	}
	
	@Override
	public String getPlainText() {
		// patterns for supported values of decimal digit
		// if decimalDigit doesn't match one of these a default
		// pattern will be used
		final String PATTERN_0_DECIMALS = "#";
 		final String PATTERN_1_DECIMAL  = "#.#";
 		final String PATTERN_2_DECIMALS = "#.##";
 		final String PATTERN_DEFAULT    = "#.######";
		
		// no text for the value 0
		if (value == 0) return null;
		
		String pattern = null;
		// Negative digit counts show no fraction, 50 shows two places, and values outside the
		// listed cases use up to six; for decimalDigits 2 the value 3.14159 gives "3.14".
		switch (decimalDigits) {
		case  6:
			pattern = "#.######";
			break;
		case  5:
			pattern = "#.#####";
			break;
		case  4:
			pattern = "#.####";
			break;
		case  3:
			pattern = "#.###";
			break;
		case -6:
		case -5:
		case -4:
		case -3:
		case -2:
		case -1:
		case  0:
			pattern = PATTERN_0_DECIMALS;
			break;
		case  1:
			pattern = PATTERN_1_DECIMAL;
			break;
		case  2:
		case 50:
			pattern = PATTERN_2_DECIMALS;
			break;
		default:
			pattern = PATTERN_DEFAULT;
		}

		// new DecimalFormat uses the default locale, so the decimal separator can differ from the
		// one used by getFormat.
		DecimalFormat decimalFormat = new DecimalFormat(pattern);
		
		return decimalFormat.format(value);
	}


	public void setDefaultFilled(boolean inFlag) {
		this.defaultFilled = inFlag;
		// Both flags are set together, so isFilledChanged is false right after this call.
		this.filled        = this.defaultFilled;
	}


	public boolean isDefaultFilled() {
		return this.defaultFilled;
	}


	public void setFilled(boolean flag) {
		// Only a real change calls setChanged.
		if (this.filled != flag) setChanged();

		this.filled = flag;
	}

	public boolean isFilled() {
		// q elements never count as filled
		if (this instanceof q) {
			return false;
		}
		return filled;
	}

	public boolean  isFilledChanged() {
		return (defaultFilled != filled);
	}

	
	@Override
	public void     reset() {
		// The filled flag is restored before the parent reset runs.
		setFilled(this.defaultFilled);
		super.reset();
	}


	public double resetToDefault() {
		setFilled(defaultFilled);
		
		// The return value is always 0; the flag is reset and W(1) is called.
		W(1);
		
		return 0d;
	}


	public int      getDecimalDigits() {
		return decimalDigits;
	}

	public void setDecimalDigits(int digits) {
		decimalDigits  =  digits;
	}


	public int      getIntegerDigits() {
		return integerDigits;
	}

	public void setIntegerDigits(int digits) {
		integerDigits  =  digits;
	}

	/**
	 * Liefert den Text des Feldes, falls es einen Inhalt hat, sonst einen leeren Text.
	 * 
	 * @return
	 */
	@Override
	public String	getDisplayText() {
		String	s;
		
		if (isNonZeroOrFilled()) {
			s = getPlainText();
		}
		else {
			s = "";
		}
		
		return s;
	}

	/**
	 * Liest den uebergebenen Text als numerischen Wert. Dabei werden nur Ziffern,
	 * '.', '+' und '-' beruecksichtigt.
	 * 
	 * @param text
	 *            Der zu lesende Text.
	 */
	@Override
	public void setText(String text) {
		String  textToBeParsed = text.trim();
		StringBuffer filteredText = new StringBuffer();
		// Only digits, '.', '+' and '-' are kept, so " 1'234.50 " becomes "1234.50" and reads as
		// 1234.5.
		for (int i = 0; i < textToBeParsed.length(); i++) {
			char currChar = textToBeParsed.charAt(i);
			if (Character.isDigit(currChar) ||
			    '.' == currChar             ||
				 '+' == currChar             ||
				 '-' == currChar) {
				filteredText.append(currChar);
			}
		}
		
		double d;
		try {
			// Text that still fails, such as "12-3" or text with no digits, is ignored without
			// changing the value.
			d = Double.parseDouble(filteredText.toString());
		}
		catch (NumberFormatException nfex) {
			// not a number, ignore
			return;
		}
		
		String code = ⅷ();
		
		boolean isCodeValid = false;
		// A code list is present: the value cut to an int must equal one entry's C(), so 3.7 is
		// checked as code 3.
		if (code != null) {
			// value must be one of the codes of the list
			LookupList list = Ė().Ō().B(code);
			
			// A missing or empty list rejects every value.
			if (list != null && list.size() > 0) {
				Iterator it = list.iterator();
				
				while (it.hasNext()) {
					ch.talterio.jfw.W.B l = (ch.talterio.jfw.W.B) it.next();
					
					if (l.C() == (int) d) {
						isCodeValid = true;
						break;
					}
				}
			}
		}
		else {
			// no code list, every value is accepted
			isCodeValid = true;
		}
		
		if (isCodeValid) {
			// The new value is applied through O with the unrounded double.
			O(new Double(d));
		}
	}
}
