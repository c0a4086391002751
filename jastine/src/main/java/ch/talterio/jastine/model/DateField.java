package ch.talterio.jastine.model;

import ch.talterio.jastine.TaxManager;
import ch.talterio.jfw.Localization;
import ch.talterio.jfw.types.date.CalendarDate;
import ch.talterio.jfw.util.StringUtils;
import ch.talterio.jfw.util.InputValue;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Data-element beeing a date-field.
 * 
 */
public class DateField extends DataElement implements ch.talterio.jastine.element.DateFieldElement {
	
	/**
	 * Date format for this taxmodel.
	 */
	protected final static SimpleDateFormat dateFormat = new SimpleDateFormat( "dd.MM.yyyy" );
	
	/**
	 * The value of this datefield.
	 */
	private CalendarDate value;

	/**
	 * Created a date field.
	 */
	public DateField() {
		this( null, null );
	}

	/**
	 * Create a data element.
	 */
	public DateField( final AutosaveListener autosaveListener, final ModelNode parent ) {
		this( autosaveListener, parent, null );
	}

	/**
	 * Create a data element.
	 */
	public DateField( final AutosaveListener autosaveListener, final ModelNode parent, final String id ) {
		// A date field created without explicit flags gets flags 3.
		this( autosaveListener, parent, id, 3 );
	}

	/**
	 * Create a data element.
	 */
	public DateField( final AutosaveListener autosaveListener, final ModelNode parent, final String id, final int flags ) {
		super( autosaveListener, parent, id, flags );
	}

	/**
	 * Meaningful type of this element.
	 * @return The type of the datafield which is of date (1).
	 */
	@Override
	public byte getDatatype() {
		return DATATYPE_DATE;
	}

	/**
	 * Accepts a date, a calendar date, a string or null as this value.
	 * 
	 * @return false for any other type.
	 */
	@Override
	public boolean acceptsValue( final Object dstValue ) {
		if ( dstValue instanceof Date ) {
			// A plain Date is wrapped in a new CalendarDate, so later changes to the Date are not
			// seen here.
			value = new CalendarDate();
			value.setTime( (Date)dstValue );
			return true;
		} else if ( dstValue instanceof CalendarDate ) {
			value = (CalendarDate)dstValue;
			return true;
		} else if ( dstValue instanceof String ) {
			// Any string is accepted; what is stored depends on CalendarDate.parse, which may give
			// null for unparsable text.
			value = CalendarDate.parse( (String)dstValue );
			return true;
		} else if ( dstValue == null ) {	// null-values must also be set.
			value = null;
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Called to check if updateValue should be called.
	 */
	@Override
	public boolean allowsUpdate() {
		// The right-hand side assigns before the comparison completes, so value is compared with
		// itself and this returns false.
		return !StringUtils.areEqual( value, value = getCurrentValue() );
	}

	/**
	 * The current value of this DataElement.
	 * 
	 * @return The value of this DataElement.
	 */
	public CalendarDate getCurrentValue() {
		return value;
	}

	/**
	 * Gets the formatted value for output.
	 * 
	 * @return The formatted value.
	 */
	@Override
	public String getFormattedValue() {
		return value == null ? null : TaxManager.getInstance().getTaxModelData().getDateFormat( 2 ).format( value.getTime() );
	}

	public Object getAlternateFormattedValue() {
		return value == null ? null : TaxManager.getInstance().getTaxModelData().getDateFormat( 1 ).format( value.getTime() );
	}
	
	/**
	 * The current value of this DataElement.
	 * 
	 * @return The value of this DataElement.
	 */
	@Override
	public CalendarDate getFormatter() {
		return value;
	}

	/**
	 * @return True if flag 2 is set and a value is present.
	 */
	@Override
	public boolean isTransient() {
		return hasFlag( 2 ) && ( getFormatter() != null );
	}

	/**
	 * @return True if a value is present.
	 */
	@Override
	public boolean isNullable() {
		return getFormatter() != null;
	}

	/**
	 * @return true if this datafield can be sort-compared with other same
	 *         instances.
	 */
	@Override
	public boolean isSortable() {
		return isNullable();
	}

	/**
	 * The string representation of the date.
	 * 
	 * @return The string of the date.
	 */
	@Override
	public String toStringRepresentation() {
		// Casts the value to GregorianCalendar for formatting; a null value is passed on as null.
		return CalendarDate.asString( (GregorianCalendar)value );
	}

	/**
	 * Returns the date value of this element.
	 * 
	 * @return This datafield's date, or null.
	 */
	@Override
	public Object getObjectValue() {
		return getFormatter() != null ? getFormatter().getTime() : null;
	}

	/**
	 * Validates the input of an input field. A non-date value is parsed
	 * as a date; an empty string is stored as null.
	 * 
	 * @see ch.talterio.jastine.model.DataElement#validateInput(ch.talterio.jfw.util.ValidationInput)
	 */
	@Override
	public boolean validateInput( InputValue validator) {

		boolean ok = true;
		Object value = validator.getValue();
		// Only non-date, non-null input is parsed here; dates and null go to the base validation.
		if ( !(value instanceof Date) && value != null ) {
			// The date may also be entered as a text value.
			DateFormat formatter = Localization.getInstance().getDateFormat();
			// An empty string clears the field instead of failing validation.
			if ( !"".equals( validator.getValue() )  ) {
				if ( !validateValue( validator ) ) {
					ok = false;
				} else {
					try {
						validator.setValue( formatter.parse( value.toString() ));
					} catch ( ParseException e ) {
						ok = false;
					}
				}
				if ( !ok ) {
					// A message already set by validateValue() is kept; the generic date message
					// is only a default.
					if (getMessage() == null) {
						setMessage("validation.dateFormatException");
					}
				} else {
					// Format checks run only after the text has been converted to a date.
					ok = validateFormat( validator );
				}
			} else {
				validator.setValue( null );
			}
		} else {
			// Other object types can accept the value as it is.
			ok = super.validateInput(validator);
		}
		return ok;
	}
	
	/**
	 * Gets and sets the values as formatted strings.
	 */
	@Override
	public String getStringValue() {
		CalendarDate calendar = getFormatter();
		return null == calendar ? "" : calendar.format( "dd.MM.yyyy" );
	}

	/**
	 * @see ch.talterio.jastine.model.DataElement#setStringValue(java.lang.String)
	 */
	@Override
	public void setStringValue( final String stringValue ) {
		Date date = null;
		try {
			// Unparsable text leaves date null, so setValueIfValid receives null rather than an
			// exception.
			synchronized ( dateFormat ) {
				date = dateFormat.parse( stringValue );
			}
		} catch ( ParseException e ) {
		}
		setValueIfValid( date );
	}

	/**
	 * Removes flag 1 and returns null.
	 */
	public CalendarDate clearValue() {
		// Only flag 1 is removed; the stored value itself is left unchanged.
		removeFlag( 1 );
		return null;
	}
}
