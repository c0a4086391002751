/*
 * Numeric edit control that stores its content as a double and keeps a separate null-state flag,
 * so an explicit zero can be told apart from an empty field. Incoming values pass through Q, which
 * normalises them with ch.talterio.jfw.tools.C.A using integerDigits and decimalDigits. B(H)
 * validates and parses user text into the query buffer, and U accepts loose text checked against a
 * lookup list. Display, object value, change detection (Ď) and search (S) all read value together
 * with isNull(), while reset, Ĕ and W put the null state back according to nullable.
 */
package ch.talterio.jastine.E;

import ch.talterio.jastine.K.C_2;
import ch.talterio.jfw.R_2;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Iterator;

public class NumberField extends E implements AA {
    public final static boolean ENABLED      = true;
    public final static boolean DISABLED     = false;

    // The current value of the control
    protected double value;

    /**
     * Both are passed to C.A whenever a value is stored, parsed or recomputed; decimalDigits also
     * selects the pattern used by ą.
     */
    private int integerDigits;
    private int decimalDigits;

    /**
     * Default for nullState: setNullable, reset and Ĕ all copy it into nullState.
     */
    private boolean nullable = false;
    /**
     * When true, a value of 0.0 counts as present: Đ shows it, getObjectValue returns it and Ĉ
     * reports content.
     */
    private boolean nullState = nullable;
    
    /**
     * Must be non-null before getFormat is called, because getFormat applies the pattern to it;
     * the constructor fills it from R_2.伺().伷().
     */
    private DecimalFormat format = null;
    
    /**
     * The default "#,##0" shows a grouped whole number; getFormat re-applies the pattern on every
     * call.
     */
    private String pattern = null;

    public NumberField() {
        this(null, null);
    }

    public NumberField(t tabPanel, K FI) {
        // A negative maxTextLength such as -1 switches off the digit-count check in B(H).
        this(tabPanel, FI, false, -1);
    }
    
    public NumberField(t tabPanel, K FI, int maxTextLength) {
        this(tabPanel, FI, false, maxTextLength);
    }

    public NumberField(t tabPanel, K FI, boolean nullable) {
        this(tabPanel, FI, nullable, -1);
    }

    public NumberField(t tabPanel, K fd, boolean nullable, int maxTextLength) {
        this(tabPanel, fd, null, nullable, maxTextLength);
    }
    
    public NumberField(t tabPanel, K fd, String isLabelKey) {
        this(tabPanel, fd, isLabelKey, false, -1);
    }
    
    public NumberField(t tabPanel, K fd, String isLabelKey, boolean nullable, int maxTextLength) {
        // Fixes alignment 3, integerDigits 4 and decimalDigits 0.
        this(tabPanel, fd, isLabelKey, 3, 4, 0, nullable, maxTextLength);
    }
    
    public NumberField(t tabPanel, K fd, String isLabelKey, boolean nullable) {
        this(tabPanel, fd, isLabelKey, 3, 4, 0, nullable, -1);
    }

    public NumberField(t tabPanel, K fd, String isLabelKey, int iHAlign) {
        this(tabPanel, fd, isLabelKey, iHAlign, false);
    }

    public NumberField(t tabPanel, K fd, String isLabelKey, int iHAlign, boolean nullable) {
        this(tabPanel, fd, isLabelKey, iHAlign, 4, 0, nullable, -1);
    }

    public NumberField(t tabPanel, K fd, String isLabelKey, int iHAlign, int decimalDigits) {
        this(tabPanel, fd, isLabelKey, iHAlign, decimalDigits, false);
    }
    
    public NumberField(t tabPanel, K fd, String isLabelKey, int iHAlign, int decimalDigits, boolean nullable) {
        // The arguments pass positionally, so alignment becomes 3 and the parameter named iHAlign
        // ends up as integerDigits.
        this(tabPanel, fd, isLabelKey, 3, iHAlign, decimalDigits, nullable, -1);
    }

    public NumberField(t tabPanel, K fd, String isLabelKey, int iHAlign, int decimalDigits, int iVisibleLength, int maxTextLength) {
        // Also positional: iHAlign becomes the alignment, decimalDigits becomes integerDigits and
        // iVisibleLength becomes decimalDigits in the eight-argument constructor; the overload
        // below maps the same way.
        this(tabPanel, fd, isLabelKey, iHAlign, decimalDigits, iVisibleLength, false, maxTextLength);
    }
    
    public NumberField(t tabPanel, K fd, String isLabelKey,
            int iHAlign, int decimalDigits, int iVisibleLength, boolean nullable) {
        this(tabPanel, fd, isLabelKey, iHAlign, decimalDigits, iVisibleLength, nullable, -1);
    }

    /**
     * Edit Control for Numbers
     *
     * @param tabPanel
     * @param fd
     * @param isLabelKey
     * @param iAlign
     * @param integerDigits
     * @param decimalDigits
     * @param nullable
     * @param maxTextLength
     */
    public NumberField(t tabPanel, K fd, String isLabelKey,
            int iAlign, int integerDigits, int decimalDigits, boolean nullable, int maxTextLength)
    {
        super(tabPanel, fd, isLabelKey, iAlign, maxTextLength);
        // setNullable also sets nullState to the same flag, so a nullable field starts in null
        // state.
        setNullable(nullable);
        
        this.integerDigits = integerDigits;
        this.decimalDigits = decimalDigits;

        setFormat(R_2.伺().伷());

        setPattern("#,##0");
    }

    public byte getDatatype() {
        return 3;
    }

    public boolean Q(Object val) {
        // Returns false only when Double.parseDouble failed and the text went through E.E instead;
        // value is still set in that case. Null empties the field: value becomes 0.0 and, if Ⴞ()
        // holds, the null state is cleared. A string such as "12.5" is parsed directly and then
        // passed to checkZero.
        boolean valueOK = true;

        if (val == null) {
            if (Ⴞ()) {
                setNullState(false);
            }
            value = 0.0;
        } else {
            if (val instanceof Double) {
                value = ch.talterio.jfw.tools.C.A(
                        ((Double) val).doubleValue(),
                        integerDigits, decimalDigits);
                checkZero();
            } else {
                try {
                    value = ch.talterio.jfw.tools.C.A(
                                Double.parseDouble(val.toString())
                            , integerDigits, decimalDigits);
                    checkZero();
                } catch (Exception e) {
                    value = ch.talterio.jfw.tools.C.A(
                                ch.talterio.jfw.tools.E.E(
                                      val.toString())
                            , integerDigits, decimalDigits);
                    valueOK = false;
                }
            }
        }

        return valueOK;
    }

    private void checkZero() {
        // Zwanglosigkeit bei Null-Werten.
        if (value == 0.0 && Ⴞ()) {
            if(!(this instanceof q))
                setNullState(true);
        }
    }

    public final boolean ე() {
        boolean changed = false;

        boolean NullStateBevore = isNull();
        // Re-normalises getValue() through C.A and writes it back through Q only when the result
        // differs. A new value of 0.0 is passed as null, which clears the null state, so the field
        // then reads as empty rather than as an explicit zero.
        double newVal = ch.talterio.jfw.tools.C.A(getValue()
                                                 , integerDigits, decimalDigits);

        if (value != newVal) {
            changed = true;
            Q( (newVal==0.0 ? null : new Double(newVal)));
        } else {
            if(NullStateBevore != isNull()) changed = true;
        }
        
        return changed;
    }

    public double getValue() {
        return value;
    }

    public String Đ() {
        String dsplText = null;

        // Zero yields null unless the null state marks it as present, so 0.0 with isNull() true is
        // formatted and shown.
        if ( ! (value == 0.0) || isNull()) {
            dsplText = getFormat().format(value);
        }

        return dsplText;
    }

    public Object getObjectValue() {
        Object val = null;

        if ( ! (value == 0.0) || isNull()) {
            val = new Double(value);
        }

        return val;
    }

    public boolean B(ch.talterio.jfw.tools.H untxQryBuffer) {
        boolean ret = true;
        NumberFormat form = R_2.伺().伿();

        // Empty or null buffer text stores null and succeeds. Otherwise A(buffer) must accept the
        // text, which is then parsed with R_2.伺().伿() and normalised by C.A. NumberFormat.parse
        // reads only the leading number, so "12abc" yields 12.
        if (null == untxQryBuffer.B()
        ||  "".equals(untxQryBuffer.B()))
        {
            untxQryBuffer.A(null);
        } else {
            if (A(untxQryBuffer))
            {
                try {
                    double iVal = ch.talterio.jfw.tools.C.A(
                                        form.parse(untxQryBuffer.B().toString())
                                             .doubleValue()
                                        , integerDigits, decimalDigits);
                    double doubVal = iVal;
                    Double val = new Double(doubVal);
                    untxQryBuffer.A(val);
                    // Stellenzahl gegen die maximale Textlaenge pruefen
                    if (getMaxTextLength() >= 0)
                    {
                        // With a limit of 0 or more, a value whose C.C count exceeds it is removed
                        // from the buffer and "_NumberToBig" is reported with the limit.
                        if (ch.talterio.jfw.tools.C.C(iVal) > getMaxTextLength())
                        {
                            ret = false;
                            untxQryBuffer.A(null);
                            A(new C_2("_NumberToBig", new Object[] {String.valueOf(getMaxTextLength())}));
                        }
                    }
                } catch (ParseException e) {
                    ret = false;
                }
            } else
                ret = false;

            if (!ret) {
                // The generic NumberFormatExeption message is set only when Ⴢ() shows no message
                // yet, so a message set by the checks above is kept. A successful parse must still
                // pass C(buffer).
                if (Ⴢ() == null) {
                    m("NumberFormatExeption");
                }
            } else
                ret = C(untxQryBuffer);
        }
        return ret;
    }

    /**
     * Final read of value used by S, so a subclass overriding getValue does not change search
     * matching.
     */
    public final double č() {
        return value;
    }
 
    public final String მ() {
        return pattern;
    }
    
    public void setPattern(String pattern) {
    	this.pattern = pattern;
    }
    
    public DecimalFormat getFormat() {
    	// Returns the stored object itself, so changes a caller makes to it carry into later
    	// calls.
    	format.applyPattern(მ());
    	return format;
    }

	public void setFormat(DecimalFormat format) {
		this.format = format;
	} 

    public boolean S(Object searchedVal) {
        // Matches when E.C of the search value equals č(), then separates empty from zero. In null
        // state a null search value does not match; outside it, a non-null search value that
        // converts to 0.0 does not match.
        boolean eq = (ch.talterio.jfw.tools.E.C(searchedVal) == č());

        if(eq) {
            if(isNull()) {
                if(searchedVal == null) eq = false;
            } else {
                if(searchedVal != null && ch.talterio.jfw.tools.E.C(searchedVal) == 0.0) {
                       eq = false;
                }
            }
        }

        return eq;
    }

    public boolean B(Object leftArg, Object rightArg) {
        boolean eq = false;

        double left = toDouble(leftArg);
        double right = toDouble(rightArg);

        eq = left == right;

        return eq;
    }

    /**
     * Unboxes a Double; otherwise tries Double.parseDouble on toString and falls back to E.E when
     * that throws.
     */
    private double toDouble(Object arg) {
        double ret = 0.0;

        if(arg != null) {
            if(arg instanceof Double) {
                ret = ((Double) arg).doubleValue();
            } else {
                try {
                    ret = Double.parseDouble(arg.toString());
                } catch(Exception e) {
                    ret = ch.talterio.jfw.tools.E.E(arg.toString());
                }
            }
        }

        return ret;
    }

    public boolean Ď() {
        boolean ret = false;

        // Data is reported only when X(2) holds: any non-zero value, or a zero whose null state
        // differs from the nullable default.
        if(X(2)) {
            /* Eine 0 zaehlt nur, wenn der Null-Zustand geaendert wurde. */
            if(value != 0.0 || პ()) ret = true;
        }

        return ret;
    }

    public void W(int updTyp) {
        // For X(7) and an update type where E.A(updTyp, 2) is false, a non-nullable field in null
        // state has it cleared; super.W runs in every case.
        if(X(7)) {
            if(!ch.talterio.jfw.tools.E.A(updTyp, 2) ) {
                /* Null-Zustand zuruecksetzen, falls das Feld nicht nullable ist. */
                if( isNull() && !isNullable() ) {
                    setNullState(false);
                }
            }
        }

        super.W(updTyp);
    }

    public boolean Ċ() {
        boolean ret = false;

        if( value != 0.0 ) ret = true;

        return ret;
    }

    public boolean Ĉ() {
        boolean ret = false;

        // True for non-zero values and for a zero held in null state.
        ret = (Ċ() || isNull());

        return ret;
    }

    public String ą() {
        String val = null;

        // Returns null for 0.0. Otherwise decimalDigits picks a pattern using the default locale's
        // symbols: 1 to 6 give that many optional decimals, 50 acts like 2, 0 down to -6 give
        // whole numbers, and any other count gives six. With decimalDigits 2, 3.14159 becomes
        // "3.14" and 3.10 becomes "3.1", because '#' drops trailing zeros.
        if(value == 0.0) return val;
        DecimalFormat fm = null;

        switch (decimalDigits) {
            case 6:
                fm = new DecimalFormat("#.######");
                break;
            case 5:
                fm = new DecimalFormat("#.#####");
                break;
            case 4:
                fm = new DecimalFormat("#.####");
                break;
            case 3:
                fm = new DecimalFormat("#.###");
                break;
            case 2:
            case 50:
            	fm = new DecimalFormat("#.##");
            	break;
            case 1:
                fm = new DecimalFormat("#.#");
                break;
            case 0:
            case -1:
            case -2:
            case -3:
            case -4:
            case -5:
            case -6:
                fm = new DecimalFormat("#");
                break;
            default: {
                fm = new DecimalFormat("#.######");
                break;
            }
        }
        val = fm.format(value);

        return val;
    }
    
    public void setNullable(boolean nullable) {
        // Also resets nullState to the new flag, without calling setChanged.
        this.nullable = nullable;
        nullState = this.nullable;
    }    

    public boolean isNullable() {
        return nullable;
    }    

    public void setNullState(boolean currentState) {
        // Marks the field changed only when the flag actually flips.
        if(nullState != currentState) setChanged();
        nullState = currentState;
    }    

    public boolean isNull() {
        // q instances always report not null, whatever nullState holds.
        if(this instanceof q) return false;
        return nullState;
    }    

    public boolean პ() {
        // True when the null state has moved away from its nullable default.
        return nullable != nullState;
    }    

	public void Ĕ() {
		// Restores the null-state default before super.Ĕ runs.
		setNullState(nullable);
        super.Ĕ();
	}    
	
    public double reset() {
        // Restores the null state, calls V(1) and always returns 0.0.
        setNullState(nullable);
        V(1);
        return 0.0;
    }    

    public int getDecimalDigits() {
        return decimalDigits;
    }

    public void setDecimalDigits(int decimalDigits) {
        this.decimalDigits = decimalDigits;
    }

    public int getIntegerDigits() {
        return integerDigits;
    }

    public void setIntegerDigits(int integerDigits) {
        this.integerDigits = integerDigits;
    }

    public String ć() {
        // A zero held in null state passes Ĉ, but ą returns null for 0.0, so the result is null;
        // an empty field yields "".
        if (Ĉ()) {
            return ą();
        } else
            return "";
    }

    public void U(String values) {
        // Keeps only digits, '.', '+' and '-' from the trimmed text, so "abc 1'250.50" becomes
        // "1250.50" and then 1250.5. Text that then fails Double.parseDouble, such as "" or
        // "1.2.3", leaves the field unchanged.
        String val = values.trim();
        StringBuffer num = new StringBuffer();
        char c = '\0';
        String value = null;
        double dval = 0;
        boolean isInLookup = false;

        // Auf gültige Zeichen prüfen
        for (int i=0; i<val.length(); i++)
        {
            c = val.charAt(i);
            if (Character.isDigit(c) || '.' == c || '+' == c || '-' == c)
            {
                num.append(c);
            }
        }
        // In double wandeln
        try
        {
            value = num.toString();
            dval = Double.parseDouble(value);
        } catch (NumberFormatException e)
        {
             return;
        }

        // In Lookup-Liste suchen
        isInLookup = false;
        // With a lookup name from ზ(), the value is accepted only if some entry's C() equals the
        // value truncated to int, so 2.9 matches key 2; a missing or empty list rejects it.
        // Without a lookup name, every value is accepted and passed to O.
        if (ზ() != null)
        {
            LookupList lu = ē().ŉ().B(ზ());
            if (lu != null && lu.size() > 0)
            {
                for (Iterator itr = lu.iterator(); itr.hasNext(); )
                {
                    if(((ch.talterio.jfw.V.B)itr.next()).C() == (int) dval)
                    {
                        isInLookup = true;
                        break;
                    }
                }
            }
        } else
            isInLookup = true;

        // In Control eintragen
        if (isInLookup)
        {
            O(new Double(dval));
        }
    }
}
