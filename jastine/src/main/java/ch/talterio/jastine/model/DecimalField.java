package ch.talterio.jastine.model;

import ch.talterio.jastine.gui.LocalizedMessage;
import ch.talterio.jfw.Localization;
import ch.talterio.jfw.util.NumberUtils;
import ch.talterio.jfw.util.InputValue;
import ch.talterio.jfw.util.StringUtils;
import ch.talterio.jfw.valuelist.VVi;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Iterator;

/**
 * DecimalField holds a numeric value with fixed number of digits.
 */
public class DecimalField
extends DataElement
implements NumericValue {

    public static final boolean TRUE_FLAG2 = true;

    public static final boolean FALSE_FLAG2 = false;

    /**
     * The internal value
     */
    protected double value;

    /**
     * Rounding parameters; maxDecimals also sets the digits of formatValue()
     */
    private int minDecimals, maxDecimals;

    /**
     * Default value for the flag
     */
    private boolean defaultFlag = false;

    /**
     * Current value of the flag.
     */
    private boolean currentFlag = defaultFlag;

    /**
     * DecimalFormat
     */
    private DecimalFormat format = null;

    /**
     * Pattern
     * @label Pattern
     */
    private String pattern = null;

    /**
     * Default constructor
     * @label Constructor
     */
    public DecimalField()
    {
        this(null, null);
    }

    /**
     * Constructor
     * @param owner Owner of the field
     * @param parent Parent element of the field
     * @label Constructor
     */
    public DecimalField(AutosaveListener owner, ModelNode parent)
    {
        this(owner, parent, false, -1);
    }

    /**
     * Constructor
     * @param owner Owner of the field
     * @param parent Parent element of the field
     * @param sortIndex Sort index
     * @label Constructor
     */
    public DecimalField(AutosaveListener owner, ModelNode parent, int sortIndex)
    {
        this(owner, parent, false, sortIndex);
    }

    /**
     * Constructor
     * @param owner Owner of the field
     * @param parent Parent element of the field
     * @param defaultFlag The default value for the flag
     * @label Constructor
     */
    public DecimalField(AutosaveListener owner, ModelNode parent, boolean defaultFlag)
    {
        this(owner, parent, defaultFlag, -1);
    }

    /**
     * Constructor
     * @param owner Owner of the field
     * @param parent Parent element of the field
     * @param sortIndex Sort index
     * @param defaultFlag The default value for the flag
     * @label Constructor
     */
    public DecimalField(
        AutosaveListener   owner,
        ModelNode  parent,
        boolean            defaultFlag,
        int                sortIndex)
    {
        this(owner, parent, null, defaultFlag, sortIndex);
    }

    /**
     * Constructor
     * @param owner Owner of the field
     * @param parent Parent element of the field
     * @param id ID
     * @label Constructor
     */
    public DecimalField(AutosaveListener owner, ModelNode parent, String id)
    {
        this(owner, parent, id, false, -1);
    }

    /**
     * Constructor
     * @param owner Owner of the field
     * @param parent Parent element of the field
     * @param id ID
     * @param defaultFlag The default value for the flag
     * @param sortIndex Sort index
     * @label Constructor
     */
    public DecimalField(
        AutosaveListener   owner,
        ModelNode  parent,
        String             id,
        boolean            defaultFlag,
        int                sortIndex)
    {
        this(owner, parent, id, 3, 4, 0, defaultFlag, sortIndex);
    }

    /**
     * Constructor
     * @param owner Owner of the field
     * @param parent Parent element of the field
     * @param id ID
     * @param defaultFlag The default value for the flag
     * @label Constructor
     */
    public DecimalField(
        AutosaveListener   owner,
        ModelNode  parent,
        String             id,
        boolean            defaultFlag)
    {
        this(owner, parent, id, 3, 4, 0, defaultFlag, -1);
    }

    /**
     * Constructor
     * @param owner Owner of the field
     * @param parent Parent element of the field
     * @param id ID
     * @param sortIndex Sort index
     * @label Constructor
    */
    public DecimalField(AutosaveListener owner, ModelNode parent, String id, int sortIndex)
    {
        this(owner, parent, id, sortIndex, false);
    }

    /**
     * Constructor
     * @param owner Owner of the field
     * @param parent Parent element of the field
     * @param id ID
     * @param sortIndex Sort index
     * @param defaultFlag The default value for the flag
     * @label Constructor
     */
    public DecimalField(
        AutosaveListener   owner,
        ModelNode  parent,
        String             id,
        int                sortIndex,
        boolean            defaultFlag)
    {
        this(owner, parent, id, sortIndex, 4, 0, defaultFlag, -1);
    }

    /**
     * Constructor
     * @param owner Owner of the field
     * @param parent Parent element of the field
     * @param id ID
     * @param sortIndex Sort index
     * @param minDecimals Smallest allowed number of digits after the comma
     * @label Constructor
     */
    public DecimalField(AutosaveListener owner, ModelNode parent, String id, int sortIndex, int minDecimals)
    {
        this(owner, parent, id, sortIndex, minDecimals, false);
    }

    /**
     * Constructor
     * @param owner Owner of the field
     * @param parent Parent element of the field
     * @param id ID
     * @param sortIndex Sort index
     * @param minDecimals Smallest allowed number of digits after the comma
     * @param defaultFlag The default value for the flag
     * @label Constructor
     */
    public DecimalField(
        AutosaveListener   owner,
        ModelNode  parent,
        String             id,
        int                sortIndex,
        int                minDecimals,
        boolean            defaultFlag)
    {
        this(owner, parent, id, 3, sortIndex, minDecimals, defaultFlag, -1);
    }

    /**
     * Constructor
     * @param owner Owner of the field
     * @param parent Parent element of the field
     * @param id ID
     * @param sortIndex Sort index
     * @param minDecimals Smallest allowed number of digits after the comma
     * @param maxDecimals Largest allowed number of digits after the comma
     * @label Constructor
     */
    public DecimalField(
        AutosaveListener   owner,
        ModelNode  parent,
        String             id,
        int                sortIndex,
        int                minDecimals,
        int                maxDecimals)
    {
        this(owner, parent, id, sortIndex, minDecimals, maxDecimals, false, -1);
    }
    
    public DecimalField(
            AutosaveListener   owner,
            ModelNode  parent,
            String             id,
            int                sortIndex,
            int                minDecimals,
            int                maxDecimals,
            int                timestamp)
        {
            this(owner, parent, id, sortIndex, minDecimals, maxDecimals, false, timestamp);
        }

    /**
     * Constructor
     * @param owner Owner of the field
     * @param parent Parent element of the field
     * @param id ID
     * @param sortIndex Sort index
     * @param minDecimals Smallest allowed number of digits after the comma
     * @param maxDecimals Largest allowed number of digits after the comma
     * @param defaultFlag The default value for the flag
     * @label Constructor
     */
    public DecimalField(
        AutosaveListener   owner,
        ModelNode  parent,
        String             id,
        int                sortIndex,
        int                minDecimals,
        int                maxDecimals,
        boolean            defaultFlag)
    {
        this(owner, parent, id, sortIndex, minDecimals, maxDecimals, defaultFlag, -1);
    }

    /**
     * Constructor
     * @param owner Owner of the field
     * @param parent Parent element of the field
     * @param id ID
     * @param sortIndex Sort index
     * @param minDecimals Smallest allowed number of digits after the comma
     * @param maxDecimals Largest allowed number of digits after the comma
     * @param defaultFlag The default value for the flag
     * @label Constructor
     */
    public DecimalField(
        AutosaveListener   owner,
        ModelNode  parent,
        String             id,
        int                sortIndex,
        int                minDecimals,
        int                maxDecimals,
        boolean            defaultFlag,
        int                timestamp)
    {
        super(owner, parent, id, sortIndex, timestamp);
        this.setDefaultFlag(defaultFlag);
        this.minDecimals = minDecimals;
        this.maxDecimals = maxDecimals;
        this.setFormat(Localization.getInstance().getDecimalFormat());
        this.setPattern("#,##0");
    }

    /**
     * Get the datatype
     * @return 3
     * @label Get datatype
     */
    @Override
    public byte getDatatype()
    {
        return DATATYPE_DECIMAL;
    }

    /**
     * Sets the value from an object.
     * @param initValue Initial value
     * @return <b>true</b> if the value could be applied to the field
     */
    @Override
    public boolean acceptsValue(Object initValue) {
        // Null stores 0. A read-only field also loses its current flag, so the 0 shows as empty.
        if (initValue == null) {
            if (this.isReadOnly()) {
                this.setCurrentFlag(false);
            }
            this.value = 0.00;
            return true;
        } else if (initValue instanceof Double) {
            this.value = NumberUtils.round(((Double) initValue).doubleValue(), minDecimals, maxDecimals);
            checkZeroFlag();
            return true;
        } else {
            try {
                this.value = NumberUtils.round(Double.parseDouble(initValue.toString()), minDecimals, maxDecimals);
                checkZeroFlag();
                return true;
            } catch (Exception e) {
                // The fallback value is still stored, but false reports that the text was not a
                // plain number. The zero flag is not checked on this path.
                this.value = NumberUtils.round(StringUtils.parseNumber(initValue.toString()), minDecimals, maxDecimals);
                return false;
            }
        }
    }

    /**
     * Sets the current flag on a 0 value of a read only field
     */
    private void checkZeroFlag() {
        // In case of 0 value and read only => set flag to currentValue = true
        if (value == 0.0 && this.isReadOnly() && !(this instanceof FormCheckValue)) {
            this.setCurrentFlag(true);
        }
    }

    /**
     * Rounds the current value. A rounded value of 0 is set as NULL.
     * @return true iff the field has been modified
     */
    @Override
    public final boolean allowsUpdate()
    {
        // Returns true when rounding changed the value or changed the flag. A value that rounds to
        // 0 goes in as null, which stores 0 and clears the flag of a read-only field.
        boolean flagBefore = this.isCurrentFlag();

        double newValue = this.getRoundedValue();
        newValue = NumberUtils.round(newValue, minDecimals, maxDecimals);
        if (value != newValue) {
            this.acceptsValue(newValue == 0 ? (Double)null : new Double(newValue));
            return true;
        }
        if (flagBefore != this.isCurrentFlag()) {
            return true;
        }
        return false;
    }

    public double getRoundedValue() {
        return this.value;
    }

    /**
     * Return the formatted current value.
     * Null if the value is 0 and the current flag is not set.
     * @return Formatted value
     */
    @Override
    public String getFormattedText() {
        if (value == 0.00 && !this.isCurrentFlag())
         {
            return null;
        }
        return this.getFormat().format(value);
    }

    @Override
    public Object getObjectValue() {
        if (value == 0.00 && !this.isCurrentFlag())
         {
            return null;
        }
        return new Double(value);
    }

    /**
     * Parse an input
     * @param data Parsed data
     * @return Data is valid.
     */
    @Override
    public boolean validateInput(InputValue data) {
        boolean valueOk = true;
        NumberFormat nf = Localization.getInstance().getNumberFormat();
        // Null or empty input clears the value and counts as valid.
        if (data.getInput() != null && !"".equals(data.getInput())) {
            if (validateValue(data)) {
                try {
                    double dv1 = NumberUtils.round(nf.parse(data.getInput().toString()).doubleValue(), minDecimals, maxDecimals);
                    data.setValue(new Double(dv1));
                    // Special treatement for big amounts
                    if (getMaxTextLength() >= 0 && NumberUtils.countDigits(dv1) > getMaxTextLength()) {
                        valueOk = false;
                        data.setValue(null);
                        setMessage(new LocalizedMessage("_NumberToBig", new Object[]{String.valueOf(getMaxTextLength())}));
                    }
                } catch (ParseException pe) {
                    valueOk = false;
                }
            } else {
                valueOk = false;
            }
            // Message
            if (!valueOk) {
                // If a message has already been set, don't overwrite it.
                if (this.getMessage() == null) {
                    setMessage("NumberFormatExeption");
                }
            } else {
                // The format is checked only after the number itself was accepted.
                valueOk = validateFormat(data);
            }
        } else {
            data.setValue(null);
        }
        return valueOk;
    }

    @Override
    public final double getNumericValue() {
        return this.value;
    }

    /**
     * Get the pattern
     * @return pattern
     * @label Get pattern
     */
    @Override
    public final String getPattern()
    {
        return this.pattern;
    }

    /**
     * Set the pattern
     * @param pattern New pattern
     * @label Set pattern
     */
    public void setPattern(String pattern)
    {
        this.pattern = pattern;
    }

    /**
     * Get the format with the current pattern applied.
     * @return The format
     * @label Get format
     */
    public DecimalFormat getFormat()
    {
        // The pattern is applied on every call, so setPattern takes effect at the next format.
        this.format.applyPattern(getPattern());
        return this.format;
    }

    /**
     * Set the format
     * @param format New format
     * @label Set format
     */
    public void setFormat(DecimalFormat format)
    {
        this.format = format;
    }

    /**
     * Determines whether the argument is equal to the current value.
     * @param aValue Object to be compared to the stored value.
     * @return <b>true</b> iff the current value equals <b>aValue</b>.
     */
    @Override
    public boolean isCurrentValue(Object aValue)
    {
        // With the flag set, a stored 0 is a shown zero, so null does not match it. Without the
        // flag, a stored 0 means empty, so an explicit 0 does not match. For example, with value 0
        // and the flag off, isCurrentValue(0.0) is false.
        boolean result = StringUtils.toDouble(aValue) == getNumericValue();
        if (result) {
            if (this.isCurrentFlag()) {
                if (aValue == null) {
                    result = false;
                }
            } else {
                if (aValue != null && StringUtils.toDouble(aValue) == 0.0) {
                    result = false;
                }
            }
        }
        return result;
    }

    /**
     * Compare two values
     * @param o1 First value
     * @param o2 Second value
     * @return Values are equal
     * @label Values are equal?
     */
    @Override
    public boolean valuesEqual(Object o1, Object o2) {
        // Null compares as 0, so null and 0 are equal here.
        return this.toDouble(o1) == this.toDouble(o2);
    }

    private double toDouble(Object o) {
        double value = 0D;
        if (o != null) {
            if (o instanceof Double) {
                value = ((Double) o).doubleValue();
            } else {
                try {
                    value = Double.parseDouble(o.toString());
                } catch (Exception e) {
                    value = StringUtils.parseNumber(o.toString());
                }
            }
        }
        return value;
    }

    /**
     * @return true if flag 2 is set and the value is not 0 or the flag has been changed
     */
    @Override
    public boolean isTransient() {
        // Needs flag 2 together with a nonzero value or a flag that differs from its default.
        if (hasFlag(2) && (this.value != 0D || this.isFlagChanged())) {
            return true;
        }
        return false;
    }

    /**
     * Set new flags; resets the current flag if it is set and differs from
     * the default and the new flags lack bit 2.
     * @param flags Neue Flags
     */
    @Override
    public void setFlags(int flags) {
        // hasFlag(7) is checked before super.setFlags replaces the flags, so it tests the old
        // flags. A current flag that matches the default is never reset here.
        if (hasFlag(7)
                        && !StringUtils.hasBits(flags, 2)
                        && this.isCurrentFlag() && !this.isDefaultFlag()) {
            this.setCurrentFlag(false);
        }
        super.setFlags(flags);
    }

    /**
     * @return true if the value is not 0
     */
    @Override
    public boolean isNullable() {
        // True for any nonzero value, negatives included.
        return value != 0D ? true : false;
    }

    /**
     * @return true if the value is not 0 or the current flag is set
     */
    @Override
    public boolean isSortable() {
        return this.isNullable() || this.isCurrentFlag();
    }

    /**
     * Value as plain text with up to maxDecimals digits; null for 0
     */
    @Override
    public String formatValue() {
        // Returns null for 0 even when the current flag is set, unlike getFormattedText.
        // maxDecimals from -6 to 0 gives whole numbers, 50 is treated like 2, and any other value
        // gives up to 6 digits. The pattern has no grouping, and the default locale's separator is
        // used. For example, 1234.5 with "#" gives "1234" (half-even rounding).
        if (value == 0D) {
            return null;
        }
        String format;
        switch (maxDecimals) {
            case -6:
            case -5:
            case -4:
            case -3:
            case -2:
            case -1:
            case 0:
                format = "#";
                break;
            case 1:
                format = "#.#";
                break;
            case 2:
            case 50:
                format = "#.##";
                break;
            case 3:
                format = "#.###";
                break;
            case 4:
                format = "#.####";
                break;
            case 5:
                format = "#.#####";
                break;
            case 6:
                format = "#.######";
                break;
            default:
                format = "#.######";
                break;
        }
        DecimalFormat df = new DecimalFormat(format);
        return df.format(value);
    }

    /**
     * Set the default flag; the current flag takes the same value.
     */
    public void setDefaultFlag(boolean b) {
        defaultFlag = b;
        // Setting the default also sets the current flag, so isFlagChanged becomes false.
        currentFlag = defaultFlag;
    }

    /**
     * Is the default flag set
     */
    public boolean isDefaultFlag() {
        return defaultFlag;
    }

    /**
     * Current flag
     */
    public void setCurrentFlag(boolean b) {
        if (currentFlag != b) {
            // Observers are marked changed only when the flag really changes.
            this.setChanged();
        }
        currentFlag = b;
    }

    /**
     * Current flag
     */
    public boolean isCurrentFlag() {
        // A FormCheckValue never reports the flag, whatever is stored.
        if (this instanceof FormCheckValue) {
            return false;
        } else {
            return currentFlag;
        }
    }

    /**
     * Has the flag been changed?
     */
    public boolean isFlagChanged() {
        // Compares the stored flag, not isCurrentFlag(), so a FormCheckValue can still count as
        // changed.
        return defaultFlag != currentFlag;
    }

    /**
     * Initialisiere diverse Eigenschaften
     */
    @Override
    public void onLoad() {
        // currentFlag auf Defaultwert setzen
        this.setCurrentFlag(defaultFlag);
        super.onLoad();
    }

    /**
     * Setzt das Flag auf den Defaultwert zurück und entfernt Flag 1
     */
    public double resetValue() {
        // Leaves the stored value as it is; the returned 0 is what the caller works with.
        this.setCurrentFlag(defaultFlag);
        this.removeFlag(1);
        return 0D;
    }

    /**
     * Get the maximum number of decimals
     */
    public int getMaxDecimals() {
        return maxDecimals;
    }

    /**
     * Set the maximum number of decimals
     */
    public void setMaxDecimals(int maxDecimals) {
        this.maxDecimals = maxDecimals;
    }

    /**
     * Get the minimum number of decimals
     */
    public int getMinDecimals() {
        return minDecimals;
    }

    /**
     * Set the minimum number of decimals
     */
    public void setMinDecimals(int minDecimals) {
        this.minDecimals = minDecimals;
    }

    /**
     * Value as text for transient fields, else an empty string
     * @return String
     */
    @Override
    public String getStringValue() {
        // Non-transient fields give "" rather than null. A transient field with value 0 and a
        // changed flag gives null from formatValue.
        if (isTransient()) {
            return formatValue();
        } else {
            return "";
        }
    }

    // Sets the value from text, keeping only digits and . + -
    @Override
    public void setStringValue(String value) {
        // Precondition: the value is not null, since it is trimmed right away.
        value = value.trim();
        // Remove stuff that's not numeric
        StringBuffer result = new StringBuffer();
        char ch;
        for (int i = 0; i < value.length(); i++) {
            ch = value.charAt(i);
            // "CHF 1'234.50" keeps "1234.50". Input with no digits fails to parse, and the method
            // returns without changing anything.
            if (Character.isDigit(ch) || '.' == ch || '+' == ch || '-' == ch) result.append(ch);
        }
        double intVal = -1D;
        try {
            intVal = Double.parseDouble(result.toString());
        } catch (NumberFormatException nfe) {
            return;
        }

        // Accept the value only if it's valid
        boolean validValue = false;
        // Look in values table, if it exists
        if (this.getHelpText() != null) {
            // With a help text, a missing or empty value list leaves validValue false, so every
            // value is rejected.
            ValueList list = this.getForm().getOwner().getValueList(this.getHelpText());
            if (list != null && list.size() > 0) {
                VVi vvi;
                Iterator iterator = list.iterator();
                while (iterator.hasNext()) {
                    vvi = (VVi) iterator.next();
                    // Keys are compared with the value cut to an int, so 2.7 is checked against
                    // key 2 while 2.7 itself is stored.
                    if (vvi.getKey() == (int) intVal) {
                        validValue = true;
                        break;
                    }
                }
            }
        } else {
            // No value list - accept every value
            validValue = true;
        }
        if (validValue) {
            this.setValueIfValid(new Double(intVal));
        }

    }
}
