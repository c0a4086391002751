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
     * SimpleDateFormat is not thread-safe, and this static instance is shared by all date
     * categories, so it parses only while its lock is held.
     */
    protected static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd.MM.yyyy");

    /**
     * The current value of the category.
     */
    private A calendar;

    /**
     * Creates a new instance of the DateCategory-class.
     */
    public T() {
        this(null, null);
    }

    /**
     * Creates a new instance of the DateCategory-class as a part of the large tax-model.
     *
     * @param taxmodel The reference to the taxmodel
     * @param parent   The reference to a parent category
     */
    public T(t taxmodel, K parent) {
        this(taxmodel, parent, null);
    }

    /**
     * Creates a new instance of the DateCategory-class as a part of the large tax-model.
     *
     * @param taxmodel The reference to the taxmodel
     * @param parent   The reference to a parent category
     * @param name     The user-friendly name of the category
     */
    public T(t taxmodel, K parent, String name) {
        this(taxmodel, parent, name, 3);
    }

    /**
     * Creates a new instance of the DateCategory-class as a part of the large tax-model.
     *
     * @param taxmodel The reference to the taxmodel
     * @param parent   The reference to a parent category
     * @param name     The user-friendly name of the category
     * @param access   The access restrictions on this category
     */
    public T(t taxmodel, K parent, String name, int access) {
        super(taxmodel, parent, name, access);
    }

    /**
     * Internal public method to determine the type of data that this category handles.
     */
    @Override
    public byte getDatatype() {
        return 1;
    }

    /**
     * Internal method to determine the data of this Kategory.
     *
     * @param object The new value of the category
     */
    @Override
    public boolean Q(Object object) {
        // Accepts a Date, which is copied into a new A, an A, which is kept by reference, a
        // String, which is parsed by A.A, or null. Any other type is rejected with false and the
        // value is left unchanged.
        if (object instanceof java.util.Date) {
            calendar = new A();
            calendar.setTime((java.util.Date) object);
            return true;
        } else if (object instanceof A) {
            calendar = (A) object;
            return true;
        } else if (object instanceof String) {
            calendar = A.A((String) object);
            return true;
        } else if (object == null) {
            calendar = null;
            return true;
        }
        return false;
    }

    /**
     * Returns wether the data of this Kategory has changed or not.
     */
    @Override
    public boolean დ() {
        // fetch old

        return !ch.talterio.jfw.tools.E.A(calendar, calendar = თ());
    }

    /**
     * Returns the Date-data of this Kategory.
     */
    public A თ() {
        // Returns the held instance itself, not a copy, so callers that change it change this
        // category.
        return calendar;
    }

    /**
     * Returns the String-data of this Kategory.
     */
    @Override
    public String Đ() {
        if (calendar == null) {
            return null;
        }
        // The displayed form uses date format 2 from the registry. კ() uses format 1.
        return L_2.以().仳().A(2).format(calendar.getTime());
    }

    public Object კ() {
        if (calendar == null) {
            return null;
        }
        return L_2.以().仳().A(1).format(calendar.getTime());
    }

    @Override
    public A ė() {
        return calendar;
    }

    @Override
    public boolean Ď() {
        if (X(2) && ė() != null) {
            return true;
        }
        return false;
    }

    @Override
    public boolean Ċ() {
        if (ė() != null) {
            return true;
        }
        return false;
    }

    @Override
    public boolean Ĉ() {
        return Ċ();
    }

    /**
     * Returns the String-data of this Kategory.
     */
    @Override
    public String ą() {
        // The cast assumes A is a GregorianCalendar.
        return A.A((GregorianCalendar) calendar);
    }

    /**
     * Returns the Object-data of this Kategory.
     */
    @Override
    public Object getObjectValue() {
        if (ė() != null) {
            return ė().getTime();
        }
        return null;
    }

    /**
     * Validates the content of the category.
     */
    @Override
    public boolean B(ch.talterio.jfw.tools.H validationContext) {
        // acquire the object to check
        Object value = validationContext.B();
        // Only non-null, non-Date input is parsed here. Dates and null go to the superclass
        // validation.
        if (!(value instanceof java.util.Date) && value != null) {
            // value is not a Date yet, so it has to be parsed
            DateFormat df = R_2.伽().佃();
            boolean isDate = true;
            // An empty string is stored as null and counts as valid.
            if (!"".equals(validationContext.B())) {
                if (A(validationContext)) {
                    try {
                        validationContext.A(df.parse(value.toString()));
                    } catch (ParseException pe) {
                        isDate = false;
                    }
                } else {
                    isDate = false;
                }
                if (!isDate) {
                    if (Ⴡ() == null) {
                        // The generic format message is set only if no message has been set
                        // already.
                        m("validation.dateFormatException");
                    }
                } else {
                    // validate if described in the super-validating-methods
                    isDate = C(validationContext);
                }
            } else {
                // Value-Set is the empty String
                validationContext.A(null);
            }
            return isDate;
        } else {
            // Value is a Date or null
            return super.B(validationContext);
        }
    }

    @Override
    public String ć() {
        A cal = ė();
        return null == cal ? "" : cal.B("dd.MM.yyyy");
    }

    @Override
    public void U(String value) {
        Date d = null;
        try {
            // Input that cannot be parsed is stored as null rather than rejected. A null value
            // throws NullPointerException before the catch block is reached.
            synchronized (DATE_FORMAT) {
                d = DATE_FORMAT.parse(value);
            }
        } catch (ParseException e) {
            // Ignore
        }
        O(d);
    }

    public A ი() {
        V(1);
        return null;
    }
}
