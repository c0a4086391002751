/*
 * Date-valued field that keeps its value as an A calendar and converts between it and Date, String
 * and display text. Q stores input of several types, and B validates raw input before it is
 * stored. The getters format through the shared L_2 registry or through the fixed dd.MM.yyyy
 * pattern.
 */
package ch.talterio.jastine.E;

import ch.talterio.jastine.L_2;
import ch.talterio.jfw.N.A.A;
import ch.talterio.jfw.R_2;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

public class T extends E {
	/**
	 * SimpleDateFormat is not thread safe, and this instance is shared by every field of this
	 * type, so it parses only while its lock is held.
	 */
	protected final static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd.MM.yyyy");
	private A value;

	public T() {
		this( null, null );
	}

	public T( t model, K parent ) {
		this( model, parent, null );
	}

	public T( t model, K parent, String id ) {
		this( model, parent, id, 3 );
	}

	public T( t model, K parent, String id, int visibility ) {
		super( model, parent, id, visibility );
	}

	public byte getDatatype() {
		return 1;
	}

	/**
	 * A Date is wrapped in a new A and an A is kept as given. A string is parsed by A.A, and null
	 * clears the value. Any other type is rejected with false and leaves the value unchanged.
	 */
	public boolean Q( Object o ) {
		if (o instanceof Date) {
			value = new A();
			value.setTime( (Date) o );
			return true;

		}

		if (o instanceof A) {
			value = (A) o;
			return true;
		}

		if (o instanceof String) {
			value = A.A( (String) o );
			return true;
		}
		if (o == null) {
			value = null;
			return true;
		}
		return false;
	}

	public boolean ე() {
		// Java evaluates the first argument before the assignment in the second, so the old value
		// is compared with ი(); true means the value changed.
		return !ch.talterio.jfw.tools.E.A( value, value = ი() );
	}

	public A ი() {
		return value;
	}

	public String Đ() {
		if (value == null)
			return null;
		return L_2.仢().仰().A( 2 ).format( value.getTime() );
	}

	public Object ლ() {
		if (value == null)
			return null;
		return L_2.仢().仰().A( 1 ).format( value.getTime() );
	}

	public A ė() {
		return value;
	}

	public boolean Ď() {
		if (X( 2 ) && ė() != null) {
			return true;
		}
		return false;
	}

	public boolean Ċ() {
		if (ė() != null)
			return true;
		else
			return false;
	}

	public boolean Ĉ() {
		return Ċ();
	}

	public String ą() {
		return A.A( (GregorianCalendar) value );
	}

	public Object getObjectValue() {
		if (ė() != null) {
			return ė().getTime();
		}
		return null;
	}

	/**
	 * Only non-null input that is not a Date is handled here. An empty string stores null and
	 * counts as valid. A failed check or parse sets "validation.dateFormatException" unless Ⴢ()
	 * already holds a message. A parsed date must still pass C(holder).
	 */
	public boolean B( ch.talterio.jfw.tools.H holder ) {
		Object o = holder.B();

		if ((!(o instanceof Date)) && (o != null)) {
			boolean valid = true;
			DateFormat format = R_2.伺().佀();
			if (!"".equals( holder.B() )) {
				if (A( holder )) {
					try {
						holder.A( format.parse( o.toString() ) );
					} catch (ParseException e) {
						valid = false;
					}
				} else {
					valid = false;
				}
				if (!valid) {
					if (! (Ⴢ() != null)) {
						m( "validation.dateFormatException" );
					}
				} else {
					valid = C( holder );
				}
			} else {
				holder.A( null );
			}
			return valid;
		}
		return super.B( holder );
	}

	public String ć() {
		A cal = ė();
		if (null == cal) {
			return "";
		}
		return cal.B("dd.MM.yyyy");
	}

	/**
	 * Unparseable text leaves date null, so the field is cleared through O(null).
	 */
	public void U(String text) {
		Date date = null;
		try {
			synchronized (DATE_FORMAT) {
				date = DATE_FORMAT.parse(text);
			}

		} catch (ParseException e) {
		}

		O(date);
		
	}

  public A კ() {
    V( 1 );
    return null;
  }
}
