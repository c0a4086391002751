package ch.talterio.jastine.E;

public class R extends E {
    private String value;

    /**
     * Creates a new instance of the TextCategory-class.
     */
    public R() {
        this(null, null);
    }

    /**
     * Creates a new instance of the TextCategory-class as a part of the large tax-model.
     *
     * @param taxmodel The reference to the taxmodel
     * @param parent   The reference to a parent category
     */
    public R(t taxmodel, K parent) {
        this(taxmodel, parent, null);
    }

    public R(t taxmodel, K parent, int severity) {
        this(taxmodel, parent, null, 3, severity);
    }

    /**
     * Creates a new instance of the TextCategory-class as a part of the large tax-model.
     *
     * @param taxmodel The reference to the taxmodel
     * @param parent   The reference to a parent category
     * @param name     The user-friendly name of the category
     */
    public R(t taxmodel, K parent, String name) {
        this(taxmodel, parent, name, 3, -1);
    }

    /**
     * Creates a new instance of the TextCategory-class.
     *
     * @param taxmodel The reference to the taxmodel
     * @param parent   The reference to a parent category
     * @param name     The user-friendly name of the category
     * @param access   The access restrictions on this category
     */
    public R(t taxmodel, K parent, String name, int access) {
        this(taxmodel, parent, name, access, -1);
    }

    /**
     * Creates a new instance of the TextCategory-class.
     *
     * @param taxmodel The reference to the taxmodel
     * @param parent   The reference to a parent category
     * @param name     The user-friendly name of the category
     * @param access   The access restrictions on this category
     * @param severity
     */
    public R(t taxmodel, K parent, String name, int access, int severity) {
        super(taxmodel, parent, name, access, severity);
    }

    /**
     * Internal public method to determine the type of data that this category handles.
     */
    @Override
    public byte getDatatype() {
        return 2;
    }

    /**
     * Internal method to determine the data of this Kategory.
     */
    @Override
    public boolean Q(Object object) {
        if (object instanceof String) {
            value = (String) object;
        } else if (object == null) {
            value = null;
        } else {
            value = object.toString();
        }
        if (null != value) {
            value = value.trim();
            if (!ch.talterio.jfw.tools.E.N(value)) {
                value = null;
            }
        }

        if ((getMaxTextLength() != -1) && (null != value) && (value.length() > getMaxTextLength())) {
            value = value.substring(0, getMaxTextLength());
        }

        return true;
    }

    /**
     * Returns the text value of this category.
     */
    @Override
    public String Đ() {
        return value;
    }

    /**
     * Returns the text value of this category.
     */
    @Override
    public String ą() {
        return value;
    }

    @Override
    public Object getObjectValue() {
        return ą();
    }

    /**
     * Returns wether the data of this Kategory has changed or not.
     */
    @Override
    public boolean დ() {
        // fetch old value
        String oldVal = value;
        // get new one
        Q(ქ());
        return (oldVal == null) ? (value != null) : !oldVal.equals(value);
    }

    /**
     * Returns the current value.
     */
    public String ქ() {
        return value;
    }

    @Override
    public boolean S(Object object) {
        return ch.talterio.jfw.tools.E.B(ą(), (String) object);
    }

    @Override
    public boolean Ď() {
        if (X(2) && value != null && value.length() > 0) {
            return true;
        }
        return false;
    }

    @Override
    public boolean Ċ() {
        if (value != null && value.length() > 0) {
            return true;
        }
        return false;
    }

    @Override
    public String ć() {
        String val = ą();
        return null == val ? "" : val;
    }

    @Override
    public void U(String value) {
        O(value);
    }

    @Override
    public boolean Ĉ() {
        return Ċ();
    }

    public String ღ() {
        V(1);
        return null;
    }
}
