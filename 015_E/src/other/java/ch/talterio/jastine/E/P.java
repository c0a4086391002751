package ch.talterio.jastine.E;

import ch.talterio.jastine.pdftax.JstAbxBarcodeDefinition;
import ch.talterio.jfw.L_2;
import ch.talterio.jfw.P.bA;

import java.awt.Font;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

/**
 * Abstract base of a tax model. It keeps layout and font settings, the dirty and clean state, a
 * queue of value objects waiting to notify, and its own observer and listener lists beside those
 * inherited from Observable.
 */
public abstract class P extends Z implements t {
    private static Logger LOG = Logger.getLogger("Taxmodel");


    private V view;

    private Y helper;

    private double spacingTop = 10;

    private double spacingBottom = 15;

    private double columnWidth = 10.5;

    private double columnHeight = 10.5;

    private int rows = 90;

    private boolean flag = false;

    private HashSet observables = new HashSet(3000);

    private HashSet observablesCopy = new HashSet(3000);

    private ArrayList observers = new ArrayList();

    private boolean dirty = false;

    private ArrayList listeners = new ArrayList();

    private int year;

    private String code = "XX";

    private int variant = 0;

    /** * Font-related attributes */
    private String font1Name = null;

    private int font1Size = 10;

    private int font1Style = Font.PLAIN;

    private String font2Name = null;

    private int font2Size = 10;

    private int font2Style = Font.PLAIN;

    private String font3Name = null;

    private int font3Size = 10;

    private int font3Style = Font.PLAIN;

    private int ordinal = -1;

    private int counter = 0;

    private boolean exported = false;

    private Date beginDate = null;

    private Date endDate = null;

    protected ArrayList items = new ArrayList();

    private boolean calculating = false;

    private boolean initialized = false;

    private boolean active = true;

    private boolean enabled = true;

    private boolean clean = true;

    /**
     * Creates a new instance of the Taxmodel-class.
     */
    public P() {
        // The no-arg constructor builds a helper, the one-arg constructor does not. Models made by
        // name get null from ľ() unless a subclass sets the helper.
        this(null);
        helper = new Y(this);
    }

    /**
     * Constructs a taxmodel using the name as technical name.
     *
     * @param name The name of the taxmodel
     */

    public P(String name) {
        super(null, name);

        LOG.debug("Taxmodel " + this.hashCode() + " is beeing created.");

        // Order matters here. ł() registers the resource classes and ı() at once unregisters them
        // again, so after construction the resources stay registered only if the framework counts
        // registrations.
        ł();
        ī();
        ı();
    }

// - TAXMODEL OVERRIDDEN METHODS -
// -------------------------------

    @Override
    public final boolean Ĵ() {
        return enabled;
    }

    @Override
    public final void W(boolean s) {
        if (enabled != s) {
            enabled = s;
            // the enabled state of this taxmodel changed, so we have to refresh
            refreshChildren(null);
        }
    }

    /**
     * Walks the category tree depth first, starting at this model when n is null. Every G node is
     * reset by passing it the value from its own ġ(), and each node for which đ() is true is
     * descended into.
     */
    private void refreshChildren(K n) {
        if (n == null) {
            n = this;
        }
        // The cast assumes ę() always returns a LinkedHashMap, so children are visited in
        // insertion order. Any other map type throws ClassCastException.
        LinkedHashMap model = (LinkedHashMap) n.ę();
        for (Object o : model.keySet()) {
            K node = (K) model.get(o);
            if (node instanceof G) {
                G c = (G) node;
                c.b(c.ġ());
            }
            if (node.đ()) {
                refreshChildren(node);
            }
        }
    }

    /**
     * Calculates all categories of this taxmodel.
     */

    @Override
    public void Ĝ() {
        // Set before super.Ĝ() so that Ļ() already reports true while the calculation runs, and
        // reset once the queued value objects are flushed.
        calculating = true;
        super.Ĝ();
        // Flushes the queued value objects after the calculation, so their observers see the
        // recalculated state. Z(false) then marks the model as not clean.
        ň();
        calculating = false;
        Z(false);
        ch.talterio.jastine.L.K event = new ch.talterio.jastine.L.K(this, 2);
        // The event, created with kind 2, goes out only after the calculation and the flush, so
        // receivers see final values.
        ch.talterio.jfw.R.C.伭().A(event);
        LOG.debug("calculateAll() executed.");
    }

    /**
     * Returns whether the calculateAll()-Method is being executed.
     *
     * @return true while calculateAll() runs, false otherwise.
     */
    @Override
    public boolean Ļ() {
        return calculating;
    }

    /**
     * If any object in the forest is changed, this method will be called. It is important, that every changed object is updated before
     * calculating everything.
     */
    @Override
    public void update(Observable o, Object arg) {
        // recalculate everything, if possible.
        Ĝ();
    }

    /**
     * Registeres a concrete value object, that either has been changed and rollbacked or wasnt synchronized with the gui.
     */
    @Override
    public void A(Observable o) {
        // A HashSet, so registering the same object twice still gives one notification. The
        // initial capacity of 3000 only sizes the table.
        observables.add(o);
    }

    /**
     * Updates all registered objects.
     */
    @Override
    public void ň() {
        if (observables.size() > 0) {
            // Iterating over a clone lets an observer register objects while notifications run
            // without a ConcurrentModificationException. Only the notified objects are removed
            // afterwards; anything registered during this pass stays queued for the next one.
            observablesCopy = (HashSet) observables.clone();
            for (Object observable1 : observablesCopy) {
                // Every registered Observable is assumed to be an E. Any other type throws
                // ClassCastException here.
                E observable = (E) observable1;
                observable.notifyObservers();
            }
            observables.removeAll(observablesCopy);
            observablesCopy.clear();
        }
    }

    /**
     * This method setts the view, that belongs to this taxmodel.
     *
     * @param view The reference to the view.
     */
    public void B(V view) {
        this.view = view;
        // The view is given a back reference to this model. Passing null throws
        // NullPointerException.
        this.view.A(this);
    }

    /**
     * Returns a reference to the view for this taxmodel.
     *
     * @return the V, that developes this taxmodel.
     */
    @Override
    public V ŉ() {
        return view;
    }

    @Override
    public Y ľ() {
        return helper;
    }

    /**
     * Sets the year.
     *
     * @param year The year that this taxmodel belongs to.
     */
    public void s(int year) {
        this.year = year;
    }

    /**
     * Returns the year.
     *
     * @return the year.
     */
    @Override
    public int Ň() {
        return this.year;
    }

    /**
     * Internal method for the observable-pattern.
     */
    @Override
    public void setChanged() {
        // The own observers are told only on the change from unchanged to changed, and never while
        // the model is clean. Their update() receives null for both the source and the argument.
        if (!Į() && !hasChanged()) {
            super.setChanged();
            Iterator iter = observers.iterator();
            while (iter.hasNext()) {
                Observer o = (Observer) iter.next();
                o.update(null, null);
            }
        }
    }

    /**
     * Method to reset change-status of this class
     */
    @Override
    public void clearChanged() {
        super.clearChanged();
        // Resetting the change state also clears dirty, which notifies the listeners, and marks
        // the model as not clean.
        setDirty(false);
        Z(false);
    }

    /**
     * Method for the prime observable-pattern
     */
    @Override
    public void B(Observer o) {
        observers.add(o);
    }

    /**
     * Method for the prime observable-pattern
     */
    @Override
    public void A(Observer o) {
        observers.remove(o);
    }

    @Override
    public void A(bA l) {
        listeners.add(l);
    }

    @Override
    public void B(bA l) {
        listeners.remove(l);
    }

    private void notifyListeners() {
        // Inactive models tell their listeners nothing. A dirty change made while inactive is not
        // sent again later.
        if (!ĺ()) {
            return;
        }
        //Can't use iterator here because it may happen, that listeners remove themselves from the list
        for (int i = listeners.size() - 1; i >= 0; i--) {
            // Backward index iteration lets a listener remove itself during the callback without
            // skipping the next one. ḇ() is called when the model is dirty, Ḇ() when it is not.
            if (isDirty()) {
                ((bA) listeners.get(i)).ḇ();
            } else {
                ((bA) listeners.get(i)).Ḇ();
            }
        }
    }

    /**
     * Definition of the state if a taxmodel
     */
    @Override
    public void setDirty(boolean dirty) {
        // Listeners are notified on every call, even when the value is unchanged.
        this.dirty = dirty;
        // notify listeners about the new state
        notifyListeners();
    }

    /**
     * Returns the state if a Taxmodel
     */
    @Override
    public boolean isDirty() {
        return dirty;
    }


// - TAXMODEL GETTERS & SETTERS -
// ------------------------------

    @Override
    public void Y(boolean active) {
        this.active = active;
    }

    @Override
    public boolean ĺ() {
        return active;
    }

    @Override
    public double ķ() {
        return spacingBottom;
    }

    @Override
    public double Ĭ() {
        return spacingTop;
    }

    @Override
    public void K(double spacingBottom) {
        this.spacingBottom = spacingBottom;
    }

    @Override
    public void H(double spacingTop) {
        this.spacingTop = spacingTop;
    }

    @Override
    public double œ() {
        return columnWidth;
    }

    @Override
    public void J(double columnWidth) {
        this.columnWidth = columnWidth;
    }

    @Override
    public double İ() {
        return columnHeight;
    }

    @Override
    public void I(double columnHeight) {
        this.columnHeight = columnHeight;
    }

    @Override
    public int Ŀ() {
        return rows;
    }

    @Override
    public void k(int rows) {
        this.rows = rows;
    }

    @Override
    public void ___2(boolean flag) {
        this.flag = flag;
    }

    @Override
    public boolean Œ() {
        return this.flag;
    }

    @Override
    public Font ŀ() {
        Font ret;
        // Font 1 falls back to the framework font "font.text.form" when no name is set. In that
        // case its size and style fields are ignored.
        if (ņ() != null) {
            ret = new Font(ņ(), Ŏ(), ŋ());
        } else {
            ret = defaultFont();
        }
        // On the platform reported by D.i(), logical Serif and Mono names are replaced with
        // concrete families, and size and style are kept. The same mapping is repeated in ļ() and
        // Ř().
        if (ch.talterio.jfw.D.i()) {
            // windowsspezifischer code
            if (ret.getFontName().startsWith("Serif")) { // NOI18N
                ret = new Font("Times New Roman", ret.getStyle(), ret.getSize()); // NOI18N
            } else if (ret.getFontName().startsWith("Mono")) { // NOI18N
                ret = new Font("Courier New", ret.getStyle(), ret.getSize()); // NOI18N
            }
        } else if (ch.talterio.jfw.D.V()) {
            // mac spezifischer code
        }
        return ret;
    }

    private Font defaultFont() {
        return L_2.伲().Ŀ("font.text.form");
    }

    @Override
    public Font ļ() {
        Font ret;
        // Font 2 falls back to the resolved font 1 when no name is set, so its own size and style
        // are then ignored.
        if (ō() != null) {
            ret = new Font(ō(), ő(), Ł());
        } else {
            ret = ŀ();
        }
        if (ch.talterio.jfw.D.i()) {
            // windowsspezifischer code
            if (ret.getFontName().startsWith("Serif")) { // NOI18N
                ret = new Font("Times New Roman", ret.getStyle(), ret.getSize()); // NOI18N
            } else if (ret.getFontName().startsWith("Mono")) { // NOI18N
                ret = new Font("Courier New", ret.getStyle(), ret.getSize()); // NOI18N
            }
        } else if (ch.talterio.jfw.D.V()) {
            // mac spezifischer code
        }
        return ret;
    }

    @Override
    public Font Ř() {
        Font ret;
        // Font 3 falls back to font 1 in the same way as font 2.
        if (Ņ() != null) {
            ret = new Font(Ņ(), Ĳ(), Ĺ());
        } else {
            ret = ŀ();
        }
        if (ch.talterio.jfw.D.i()) {
            // windowsspezifischer code
            if (ret.getFontName().startsWith("Serif")) { // NOI18N
                ret = new Font("Times New Roman", ret.getStyle(), ret.getSize()); // NOI18N
            } else if (ret.getFontName().startsWith("Mono")) { // NOI18N
                ret = new Font("Courier New", ret.getStyle(), ret.getSize()); // NOI18N
            }
        } else if (ch.talterio.jfw.D.V()) {
            // mac spezifischer code
        }
        return ret;
    }

    /**
     * Sets the Fontname of font1.
     *
     * @param name the name of font1.
     */
    @Override
    public void e(String name) {
        this.font1Name = name;
    }

    /**
     * Returns the Fontname of font1.
     *
     * @return the name of font1.
     */
    @Override
    public String ņ() {
        return font1Name;
    }

    /**
     * Sets the size of font1.
     *
     * @param size the size of font1.
     */
    @Override
    public void r(int size) {
        font1Size = size;
    }

    /**
     * Returns the Size of font1.
     *
     * @return the size of font1.
     */
    @Override
    public int ŋ() {
        return font1Size;
    }

    /**
     * Sets the style of font1.
     *
     * @param style the style of font1.
     */
    @Override
    public void l(int style) {
        this.font1Style = style;
    }

    /**
     * Returns the style of font1.
     *
     * @return the style of font1.
     */
    @Override
    public int Ŏ() {
        return font1Style;
    }

    @Override
    public void d(String name) {
        this.font2Name = name;
    }

    @Override
    public String ō() {
        return font2Name;
    }

    @Override
    public void q(int style) {
        font2Style = style;
    }

    @Override
    public int ő() {
        return font2Style;
    }

    @Override
    public void o(int size) {
        font2Size = size;
    }

    @Override
    public int Ł() {
        return font2Size;
    }

    /**
     * Sets the Fontname of font3.
     *
     * @param name the name of font3.
     */
    @Override
    public void f(String name) {
        this.font3Name = name;
    }

    /**
     * Returns the Fontname of font3.
     *
     * @return the name of font3.
     */
    @Override
    public String Ņ() {
        return font3Name;
    }

    /**
     * Sets the size of font3.
     *
     * @param size the size of font3.
     */
    @Override
    public void p(int size) {
        font3Size = size;
    }

    /**
     * Returns the Size of font3.
     *
     * @return the size of font3.
     */
    @Override
    public int Ĺ() {
        return font3Size;
    }

    /**
     * Sets the style of font3.
     *
     * @param style the style of font3.
     */
    @Override
    public void j(int style) {
        font3Style = style;
    }

    /**
     * Returns the style of font3.
     *
     * @return the style of font3.
     */
    @Override
    public int Ĳ() {
        return font3Style;
    }

    /**
     * Sets the ordinal number of the taxmodel.
     *
     * @param ordinal The ordinal number of the taxmodel
     */
    @Override
    public void n(int ordinal) {
        this.ordinal = ordinal;
    }

    /**
     * Returns the ordinal number of the taxmodel.
     */
    @Override
    public int ĳ() {
        return ordinal;
    }

    @Override
    public Iterator ń() {
        return items.iterator();
    }

    @Override
    public void A(JstAbxBarcodeDefinition definition, Hashtable fields) throws Exception {
    }

    /**
     * Not supported; always returns null.
     */
    @Override
    public String Ľ() {
        return null;
    }

    /**
     * Not supported; does nothing.
     *
     * @param value The pairing order in one string, separeted by commata
     */
    @Override
    public void c(String value) throws Exception {
    }

    @Override
    public void D(E ch) {
    } // NOTHING DEFINED YET

    @Override
    public String į() {
        // Gives the segment code and the year separated by one space, for example "XX 0" for a new
        // model whose year was never set.
        return Ŗ() + " " + Ň();
    }

    @Override
    public void ŗ() {
        // Goes through every rule from the global registry and resolves its target in the view by
        // code. Rules without a target in this model are skipped.
        Iterator i = ch.talterio.jastine.L_2.以().仳().B();
        while (i.hasNext()) {
            s rule = (s) i.next();
            String code = rule.H().Y();
            e target = ŉ().E(code);
            // apply the rule only where it is relevant for the target
            if (target != null && (rule.H().d() == null && !ch.talterio.jfw.tools.E.A(rule.H().f(), 2)
                    && !ch.talterio.jfw.tools.E.A(rule.H().f(), 8)
                    || target.getClass() != z.class && ch.talterio.jfw.tools.E.A(rule.J(), 1))) {
                if (target.B(rule)) {
                    rule.E(1);
                } else {
                    rule.A(1);
                }
            }
        }
    }

    @Override
    public boolean Į() {
        return clean;
    }

    @Override
    public void Z(boolean clean) {
        this.clean = clean;
    }

    @Override
    public void Ĕ() {
    }

    /**
     * Returns the segment code, which is used in the exported code as taxation code.
     *
     * @return The segment code
     */
    @Override
    public String Ŗ() {
        return code;
    }

    public void g(String code) {
        this.code = code;
    }

    @Override
    public int ĭ() {
        return variant;
    }

    /**
     * Sets the variant of this taxmodel.
     */
    public void t(int variant) {
        this.variant = variant;
    }

    @Override
    public String Ń() {
        return null;
    }

    @Override
    public void ł() {
        // resource for i18n texts
        try {
            // Registers the text resources A and the image resources J.A, if present on this
            // model's class loader. An error is logged only when the base class F.C exists but the
            // resource class does not. When both are missing nothing is logged.
            Class c = Class.forName("ch.talterio.F.C.A", true, this.getClass().getClassLoader());
            ch.talterio.jfw.A_2.伮().D(c);
        } catch (ClassNotFoundException e1) {
            try {
                Class.forName("ch.talterio.F.C", true, this.getClass().getClassLoader());
                LOG.error("Class not found. Cannot register Localization-Resources of Taxmodel.");
            } catch (ClassNotFoundException e2) {
                // no overhead modelspecific resources available
            }
        }
        // resource for image-icons
        try {
            Class c = Class.forName("ch.talterio.F.J.A", true, this.getClass().getClassLoader());
            ch.talterio.jfw.A_2.伮().E(c);
        } catch (ClassNotFoundException e1) {
            try {
                Class.forName("ch.talterio.F.C", true, this.getClass().getClassLoader());
                LOG.error("Class not found. Cannot register Image-Resources of Taxmodel.");
            } catch (ClassNotFoundException e2) {
                // no overhead modelspecific resources available
            }
        }
    }

    @Override
    public void ı() {
        try {
            // Mirrors ł(), using the same lookup and the same logging rule, but unregisters the
            // resources.
            Class c = Class.forName("ch.talterio.F.C.A", true, this.getClass().getClassLoader());
            ch.talterio.jfw.A_2.伮().B(c);
        } catch (ClassNotFoundException e1) {
            try {
                Class.forName("ch.talterio.F.C", true, this.getClass().getClassLoader());
                LOG.error("Class not found. Cannot unregister Localization-Resources of Taxmodel.");
            } catch (ClassNotFoundException e2) {
                // no overhead modelspecific resources available
            }
        }
        try {
            Class c = Class.forName("ch.talterio.F.J.A", true, this.getClass().getClassLoader());
            ch.talterio.jfw.A_2.伮().C(c);
        } catch (ClassNotFoundException e1) {
            try {
                Class.forName("ch.talterio.F.C", true, this.getClass().getClassLoader());
                LOG.error("Class not found. Cannot unregister Image-Resources of Taxmodel.");
            } catch (ClassNotFoundException e2) {
                // no overhead modelspecific resources available
            }
        }
    }

    @Override
    public void finalize() {
        LOG.debug("Taxmodel " + this.hashCode() + " is beeing garbage-collected.");
    }

    @Override
    public void m(int counter) {
        this.counter = counter;
    }

    @Override
    public int ŕ() {
        return counter;
    }

    /**
     * Set the export flag of this model.
     *
     * @param exported Indicating if this model has been exported or not. If flag is set true, the model must not be changed until it is set to
     *                 false.
     */
    @Override
    public void X(boolean exported) {
        this.exported = exported;
    }

    /**
     * Get the export-flag of this model.
     *
     * @return Flag if this model has been exported or not. If set, the model must not be changed.
     */
    @Override
    public boolean Ŋ() {
        return exported;
    }

    /**
     * Get category within the model.
     *
     * @param categoryId a |-separated list of subsequent caption-ids
     * @return the category represented by the id or null if no such category exists
     */
    @Override
    public K b(String categoryId) {
        // Follows the ids in turn from this model and stops at the first one that is missing. For
        // "a|b", E("a") is called on the model and then E("b") on its result. A null id gives
        // null. An empty string gives no tokens and so returns the model itself.
        K current = this;
        if (null == categoryId) {
            current = null;
        } else {
            StringTokenizer st = new StringTokenizer(categoryId, "|");
            while (null != current && st.hasMoreElements()) {
                String id = (String) st.nextToken();
                current = (K) current.E(id);
            }
        }
        return current;
    }

    @Override
    public Date ĸ() {
        if (null != beginDate) {
            return beginDate;
        } else {
            // With no explicit begin date, the period starts on 1 January of the model year (month
            // 0). For year 2000, that is 1.1.2000 at 00:00 local time.
            return new GregorianCalendar(Ň(), 0, 1).getTime();
        }
    }

    @Override
    public void B(Date beginDate) {
        this.beginDate = beginDate;
    }

    @Override
    public Date Ŕ() {
        if (null != endDate) {
            return endDate;
        } else {
            // With no explicit end date, the period ends on 31 December (month 11) at 00:00, not
            // at the end of that day.
            return new GregorianCalendar(Ň(), 11, 31).getTime();
        }
    }

    @Override
    public void A(Date endDate) {
        this.endDate = endDate;
    }

    @Override
    public Locale ŏ() {
        V _view = ŉ();
        // Without a view there is no locale, so callers must handle null.
        return null == _view ? null : _view.C();
    }

    protected void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    protected boolean isInitialized() {
        return this.initialized;
    }
}
