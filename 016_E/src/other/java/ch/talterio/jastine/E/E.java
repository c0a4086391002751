package ch.talterio.jastine.E;

import ch.talterio.jastine.K.C_2;
import ch.talterio.jastine.L_2;
import ch.talterio.jfw.N.A.A;
import ch.talterio.jfw.tools.H;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Observable;

import javax.swing.Action;

import org.apache.log4j.Logger;

/**
 * Base class of all Jastine data elements.
 */

public abstract class E extends Observable implements K, r {
    final static Logger LOG = Logger.getLogger("jastine.model.JstDataElement");

	public static final byte TYPE_1 = 1;
    public static final byte TYPE_2 = 2;
    public static final byte TYPE_3 = 3;
    public static final byte TYPE_4 = 4;

    public static final boolean FALSE_FLAG = false;
    public static final boolean TRUE_FLAG = true;

    /**
     * Marker for an unset value.
     */
    public static final int NO_VALUE = -1;

    /**
     * Bitmask holding basic element properties.
     */
    private int flags;

    /**
     * If not equal to <code>NO_VALUE</code> it specifies the maximum length
     * of the text value allowed.
     * @see #getMaxTextLength()
     * @see #setMaxTextLength(int)
     */
    public int maxTextLength = NO_VALUE;

    public double numericValue;

    // container ancestor node
    private K parent;

    // actual name of element
    private String name;

    /**
     * Elements that are marked changed together with this element.
     */
    public ArrayList children = new ArrayList();

    /**
     * Set while an unchanged value is being re-applied.
     */
    private boolean flagSet = false;

    private C_2 pendingMessage = null;
	private String hint = null;
	private boolean marked = false;
	private p extra;
	private int order = -1;
	private String extraText;
	private static int nestingDepth = 0;



    /**
     * Constructor, creates a new E with default flags and
     *  no maximum text length.
     * @param parentNode node containing it
     */
    public E(t model, K parentNode) {
    	this(model, parentNode, -1);
    }

    /**
     * Constructor, creates a new E with default flags and
     *  the given maximum text length.
     * @param parentNode node containing it
     * @param maxLength if not equal to <code>NO_VALUE</code> it indicates that
     *  it is a text-value with this maximum length
     */
    public E(t model, K parentNode, int maxLength) {
    	this(model, parentNode, null, 3, maxLength);
    }

    /**
     * Constructor, creates a new E with default flags and
     *  the given element name.
     * @param parentNode node containing it
     * @param elementName name of the element
     */
    public E(t model, K parentNode, String elementName) {
    	this(model, parentNode, elementName, 3, -1);
    }

    /**
     * Constructor, creates a new E with the given flags and
     *  the given element name and no maximum text length.
     * @param parentNode node containing it
     * @param elementName name of the element
     * @param flags initial flag bitmask
     */
    public E(t model, K parentNode, String elementName, int flags) {
    	this(model, parentNode, elementName, flags, -1);
    }

    /**
     * Constructor, creates a new E with given settings.
     */
    public E(t model, K parentNode, String elementName, int flags, int maxLength) {
        this.parent = parentNode;
         setMaxTextLength(maxLength);
        // With an invalid name from E.M, a name is generated from the element itself, so ć() never
        // returns the null passed by the shorter constructors.
        if (!ch.talterio.jfw.tools.E.M(elementName))
            this.name =
                    ch.talterio.jfw.tools.E.E(this);
        else
            this.name = elementName;

        // let parent node know of existence
        if (parent != null)
            parentNode.ϑ(this);

        this.flags = flags;
    }

    public void refreshParent() {
        if (this.parent != null)
            this.parent.ϑ(this);
    }

    public void Ď() {
        // walk the children and let each of them do the same

        if (Ĝ() != null) {
            Iterator i = Ĝ().values().iterator();
            while (i.hasNext())
                ((K) i.next()).Ď();
        }
    }

    public void X(int flags) {
        // setChanged() is called only on a real difference, so writing the same mask again
        // notifies no one.
        if (this.flags != flags) {
            setChanged();
        }
        this.flags = flags;
    }

    public final int Ġ() {
        return flags;
    }

    /**
     * Adds the given bits; returns false and changes nothing when they are already set as tested
     * by E.A. Setting flags through X marks the element changed only when the bitmask differs.
     */
    public boolean Z(int flags) {
        if (ch.talterio.jfw.tools.E.A(Ġ(),flags))
            return false;
        else {
            X(Ġ() | flags);
            return true;
        }
    }

    /**
     * Clears bits with XOR, which is only a removal when every given bit is set; the E.A test
     * guards that. Returns whether anything was cleared.
     */
    public boolean W(int flags) {
        if (ch.talterio.jfw.tools.E.A(Ġ(),flags)) {
            X(Ġ() ^ flags);
            return true;
        }
        else
            return false;
    }

    public boolean Y(int flag) {
        return ch.talterio.jfw.tools.E.A(Ġ(), flag);
    }


    /**
     * applies the pending value
     * @return whether a pending value was applied
     */
    public boolean applyPending() {
        boolean retval = false;

        // The applying event is sent before any flags change, even when nothing is applied and
        // false is returned.
        ch.talterio.jastine.L.L applying = new ch.talterio.jastine.L.L(Ė());
        applying.B(ĉ());
        ch.talterio.jfw.R.C.受().A(applying);

        // isHidden() is also true for disabled elements, so a disabled element enters here and
        // takes the else branch unless it is writable.
        if (isHidden()) {
            if (isWritable()) {
                // Writable case: clears flag 2 and sets flag 4, then propagates through update so
                // the registered elements are marked changed before the model refreshes.
                W(2);
                Z(4);
                update(null, null);
                ĕ();
                Ė().ŋ();
                retval = true;
            }
            else {
                // A disabled element keeps flag 4; otherwise flag 4 is cleared before flag 2 is
                // set.
                if (!isDisabled())
                    W(4);

                Z(2);

                ĕ();
                Ė().ŋ();
                retval = true;
            }
        }
        return retval;
    }


    /**
     * Propagates the change, then lets the model update.
     */
    public final void update(Observable obs, Object obj) {
        propagateChange();
        Ė().ŋ();
    }


    /**
     * Marks this element and, recursively, the elements registered with it
     * as changed.
     */
    public final void propagateChange() {
        ArrayList list = new ArrayList();
        list.add(this);
        markChildrenChanged(list);
    }


    public final void ĕ() {
        // Works on a copy so the walk's appends do not grow the children list itself. This element
        // is not marked itself, unlike in propagateChange.
        markChildrenChanged(new ArrayList(children));
    }

    /**
     * Indicates that the value of the component has changed.
     * Marks the registered elements changed, lets the model update and,
     * outside of nested value changes, dispatches a value event.
     */
    public final void Ę() {
        ĕ();
        if ( Ė() != null )
            Ė().ŋ();
        // Skips dispatch when the model's Ş() is true, which the surrounding c(true)/c(false)
        // sets, so a value event that triggers another value change does not dispatch again.
        if ( nestingDepth == 0 && Ė() != null && ! ((P)Ė()).Ş() ) {
            ((P)Ė()).c( true );	// latches the disableValueChanged-Property while dispatching
            
            ch.talterio.jastine.L.Q pending = new ch.talterio.jastine.L.Q(Ė());
            pending.F(ĉ());
            ch.talterio.jfw.R.C.受().A(pending);
            
            ((P)Ė()).c( false );
        }
    }

    private final void markChildrenChanged(ArrayList list) {
        // Walks the list by index because it grows while being walked: each propagating item
        // appends its children, so the loop visits the whole reachable set breadth first. An item
        // that already occurs earlier in the list is skipped, so a cycle among children ends.
        for(int i = 0; i < list.size(); i++) {
            E item =(E) list.get(i);

            //marked component PROPAGATES its changes
            if (list.indexOf(item) == i && item.needsPropagation()) {
                item.setChanged();
                // Only items that propagate pass their children on; a child whose flag 4 is clear
                // or whose notifyAllowed() is false is skipped together with everything below it.
                list.addAll((ArrayList) ((E)list.get(i)).children);
            }
        }
    }

    public final boolean isWritable() {
        return Y(2);
    }
    
    public final boolean isFlagFourSet() {
        return Y(4);
    }

    public final boolean isReadOnly() {
        return !isWritable();
    }

    public final boolean isNotWritable() {
        return !Y(2);
    }

    /**
     * @return whether the hidden flag or the disabled flag is set
     */
    public final boolean isHidden() {
         return Y(8) || isDisabled();
    }

    public final boolean isDisabled() {
        return Y(16);
    }

    /**
     * Validates the given value and sets it if it is valid.
     * @param object Object to be set as value.
     * @return whether value was accepted as OK
     * @see #applyValueAlt(Object)
     */
    public final boolean applyValueChecked(Object object) {
        H h = new H(object);
        boolean result = false;

        if (runValidation(h)) {
            // When the value is unchanged, only change notification is sent through Ό; flagSet is
            // true during that call so observers can tell it is a re-apply. An unchanged value
            // counts as accepted.
            if (!isSameAsCurrent(h.B()))
                result = setValue(h.B());
            else { // same as current
                setFlagSet(true);
                Ό();
                setFlagSet(false);
                result = true;
            }

        }  else { // something wrong with actual value
            // if actual text is different from the checked
            //  value we assume the checked one
            if (!valuesEqual(object, h.B())) {
                setValue( h.B());
            }
        }
        return result;
    }

    /**
     * Like <code>applyValueChecked(Object)</code>, but sets the value
     *  with <code>commitValue(Object, false)</code>.
     * @param object Object to be set as value.
     * @return whether value was accepted as OK
     * @see #applyValueChecked(Object)
     */
    public final boolean applyValueAlt(Object object) {
        H h = new H(object);
        boolean result = false;

        if (runValidation(h)) {
            if (!isSameAsCurrent(h.B()))
                result = commitValue( h.B(), false);
            else { // same as current
                setFlagSet(true);
                Ό();
                setFlagSet(false);
                result = true;
            }

        }  else { // something wrong with actual value
            // if actual text is different from the checked
            //  value we assume the checked one
            if (!valuesEqual(object, h.B())) {
                commitValue( h.B(), false);
            }
        }
        return result;
    }

    /**
     * @return the current pending message.
     */
    public final C_2 getPendingMessage() {
        return pendingMessage;
    }

    /**
     * @return the pending message stored within this element, which is cleared
     */
    public final C_2 takePendingMessage() {
        C_2 message = pendingMessage;
        pendingMessage = null;
        return message;
    }

    public final void setMessage(String description) {
        pendingMessage = new C_2(description);
    }

    public final void setPendingMessage(C_2 message) {
        pendingMessage = message;
    }

    /**
     * @param description Pattern for Error Text as used by MessageFormat.
     * @param parameters Parameters for Error Text.
     */
    public final void setMessage(String description, String[] parameters) {
        pendingMessage = new C_2(description, parameters);
    }

    /**
     * Shows the pending message.
     */
    public void showPendingMessage() {
        C_2 message = takePendingMessage();
        if (message != null) {
            // Date parameters of type A are replaced in the message's own array with medium-style
            // text before it is shown.
            Object[] parameters = message.B();
            if (parameters != null) {
                for (int i = 0; i < parameters.length; ++i) {
                    if (parameters[i] instanceof A) {
                        // Special handling to display dates properly.
                        parameters[i] = L_2.厏().厝().A(DateFormat.MEDIUM)
                                                           .format(((A)parameters[i]).getTime());
                    }
                }
            }
            ch.talterio.jfw.Q.A(ch.talterio.jfw.D.O.r(), message.A(), message.B());
        }
    }

    public boolean isSameAsCurrent(Object object) {
        return ch.talterio.jfw.tools.E.A(ē(), object);
    }

    public boolean valuesEqual(Object object, Object other) {
        return ch.talterio.jfw.tools.E.A(object, other);
    }

    /**
     * Called whenever the value of the component changes to verify the new value.
     * @return whether the new value is ok.
     */
    public boolean validate(H source) {
        return true;
    }

    /**
     * Called after a successful <code>validate(H)</code> to verify the new value.
     * @return whether the new value is ok.
     */
    public boolean validateExtra(H source) {
        return true;
    }

    /**
     * Call this to run validation of an element. Don't call validate() directly.
     * An empty value is always valid.
     * @return whether the new value is ok.
     */
    public boolean runValidation(H source) {
        boolean isValidated = true;

        // An empty string is accepted without calling validate; null is not treated as empty and
        // goes through validation.
        if (!"".equals(source.B())) {
            isValidated = validate(source);
            if (isValidated) {
                isValidated = validateExtra(source);
            }
        }

        return isValidated;
    }

    public abstract byte getDatatype();

    /**
     * Propagation needs flag 4 and the subclass's consent through notifyAllowed().
     */
    public final boolean needsPropagation() {
        if (isFlagFourSet())
            return notifyAllowed();
        else
            return false;
    }


    public boolean notifyAllowed() {
        return true;
    }


    public void ğ() {
        // Does nothing unless the model's ľ() is true.
        if (! Ė().ľ() )
            return;
        propagateChange();
    }

    public void setChanged() {
        // Also marks each ancestor changed, one level at a time through their own setChanged.
        super.setChanged();
        if (ĝ() != null)
            ĝ().setChanged();

        // observed elements are reported to the model
        if (countObservers() > 0 && Ė()!=null)
            Ė().A((Observable) this);
        // CheckableList top gallery case
        if (this instanceof __ && ĝ() != null && ĝ().ĝ() != null) {
        	((G)ĝ().ĝ()).A( (__)this );
        }
    }


    public final void clearChanged() {
        super.clearChanged();
    }

    /**
     * Sets the value if this element is writable.
     * @param value new value
     * @return whether the value changed
     */
    public final boolean J( Object value ) {

        boolean setSucceeded = false;

        if (isWritable() && Q(value)) 	{
            setChanged();
            setSucceeded = true;
        }

        // Outside a commit this reports the attempted value even when it was rejected or
        // unchanged; inside a commit the outer call reports instead.
        if(nestingDepth == 0)
            fireValueEvent( value, false,  false);
        return setSucceeded;

    }

    /**
     * Sets the value regardless of the writable flag.
     * @param value new value
     * @return whether the value changed
     */
    public final boolean updateValue(Object value) {

        boolean setSucceeded = false;

        if (Q(value)) 	{
            setChanged();
            setSucceeded = true;
        }

        if(nestingDepth == 0)
            fireValueEvent( value, true,  false);
        return setSucceeded;
    }

    public final boolean setValue( Object value ) {
        return commitValue(value,true);
    }

    public final void setValueAndTriggerCheckManual( Object value ) {
        commitValue( value, false );
    }


    /**
     * Changes the value of this element.
     * @param revalidate <code>true</code> to set the value only if the element is writable
     * @return whether the value changed
     */
    public final boolean commitValue( Object value, boolean revalidate ) {

        // nestingDepth is static, so it counts nested value changes across all elements. While it
        // is above zero, J and updateValue do not fire their own event and Ę does not dispatch its
        // event, so only the outermost call reports.
        nestingDepth++;

        boolean result  = false;
        try {

        if ( revalidate )
            result = J(value);
        else
            result = updateValue(value);

        if ( result ) {

            Ę();

            // At depth 1 this is the outermost commit. Nested commits from elements changed by
            // this one are at depth 2 or more and send no second confirmed event.
            if(nestingDepth == 1){  // fireValue only at the top level of a set call on a refElement
                fireValueEvent( value, !revalidate, true);
            }
        }
        // In a finally block, so the static counter is restored even when J, updateValue or Ę
        // throws.
        } finally {
        nestingDepth--;
        }
        return result;

    }
    
    
    private void fireValueEvent( Object value, boolean triggerCheckManual, boolean okFlag) {
        // Same latch as in Ę: the flag is set while the event is dispatched, so events fired
        // during handling are dropped. Not reset in a finally block, so an exception from the
        // dispatcher leaves events switched off.
        if ( Ė() != null && ! ((P)Ė()).Ş() ) {
        
            ((P)Ė()).c( true );	// latches the disableValueChanged-Property while dispatching
            
            ch.talterio.jastine.L.A changed = new ch.talterio.jastine.L.A(Ė());
            changed.G(ĉ());
            changed.A(triggerCheckManual);
            changed.B(okFlag);
            
            // Dates of TYPE_1 are reported as "dd.MM.yyyy" text, for example a value of 5 March
            // 2021 becomes "05.03.2021". A value that is neither a Date nor an A is cast to
            // String, so any other type throws ClassCastException.
            if (getDatatype() == TYPE_1 && value != null){
                A date = null;
                
                if (value instanceof java.util.Date) {
                    date = new A();
                    date.setTime((java.util.Date) value);
                    
                } else if (value instanceof A) {
                    date = (A) value;
                } else {
                    // A.A parses the text; a null result leads to the else branch below.
                    date = A.A((String) value);
                }
                
                
                if (date!=null){ 
                    // Standardized date format.
                    java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("dd.MM.yyyy");
                    // A new SimpleDateFormat is created on each call because the class is not
                    // thread safe.
                    changed.A(format.format(date.getTime())); }
                else{
                    // no date could be read from the value
                	changed.A(A.A((GregorianCalendar)date));
                }
            } else {
                changed.A(value);
            }
            ch.talterio.jfw.R.C.受().A(changed);	
            ((P)Ė()).c( false );
            
        }        	        
    }

    /**
     * Sets flags, notifies ChangeListeners
     * @return success flag
     */
    public final boolean Ό() {

        setChanged();
        Ė().ŋ();
        return true;
    }

    /**
     * Sets value to the object held by this L
     * used in subclasses
     * use:
     * <pre>
     *
     * public boolean Q(Object value) {
     *     if (!valuesEqual(value,getObjectValue()))
     *     {
     *         // WHAT MUST BE DONE HERE
     *         // setChanged();
     *          - OR / AND -     
     *         // notifyObservers();
     *         return true;     
     *     }
     *     else
     *         return false;
     * }
     * </pre>
     * @param object object to be set
     * @return whether the value changed or not
     */
    public abstract boolean Q(Object object);


    /**
     * For overwrite purposes only
     * @see #Ē()
     */
    public void ę() {
      Ē();
    }

    /**
     * Convenience method for overwrites to perform any actions to
     * clear the element for another set of input (eg clear choices
     * in drop down windows)
     *
     */
    public void Ē() {
    }

    /**
     * For overwrite purposes only
     * @see #Č()
     */
    public void ď() {}

    /**
     * Called from Č.
     */
    public void Ğ() {
        ď();
    }

    /**
     * Clears the value, removes all observers and registered elements
     * and detaches this element from its parent.
     */
    public void Č() {
        // Clears the value with commitValue(null, false), so even read-only elements are reset and
        // a value event is fired before the observers are removed.
        commitValue(null, false);
        deleteObservers();
        Ğ();
        children.clear();
        // Detaching comes last so the clearing above can still reach the model through the parent
        // chain.
        if (ĝ() != null)
            ĝ().ϐ(this);
    }

    /**
     * Applies the pending value if needed, then clears the value of this
     * element and propagates the change.
     */
    public void ė() {
        // 11 is the full bitmask, not a single flag: bits 1, 2 and 8 set and bits 4 and 16 clear.
        if (isHidden() && Ġ() == 11) {
            applyPending();
        }

        setValue(null);

        // A read-only element is not changed by setValue, which calls J and so checks the writable
        // flag. updateValue writes it anyway, except for elements named with the "MDT" prefix.
        if (!isWritable() && ! isMdtElement()) {
        	updateValue(null);
            propagateChange();
            Ė().ŋ();
        }
    }

    /**
     * Tests whether this element is based on a list of items out of which one can be selected at a time.
     * The default method returns <code>false</code>.
     * @return <code>true</code> for list based L components, <code>false</code> otherwise
     */
    public boolean Ĕ(){
        return false;
    }

    /**
     * Returns the child elements by key; plain elements have none.
     */
    public LinkedHashMap Ĝ() {
        return null;
    }

    public void A(Object key, Object element) {}

    public K E(Object key) { return null; }

    public K M(Object identification) {
        // pass the lookup to the parent element
        return ĝ().E(identification);
    }

    /**
     * Returns this elements name (not the generated name)
     */
    public String ć() { return name; }
    public void R(String name) { this.name = name; }
    /**
     * Builds the path from the top down, joined with "|", without the name of the root. For a root
     * R with child S holding this element X, the result is "S|X".
     */
    public String ĉ() {
        String treeItemName = ć();
        K node = ĝ();
        K last;
        while (node != null) {
            last = node;
            node = node.ĝ();
            if (node != null)
                treeItemName = last.ć() + "|" + treeItemName;
        }
        return treeItemName;
    }



    public K ĝ() { return parent; }

    public void ϒ(K parent) { this.parent = parent; }

    public double Đ() { return 0.0; }
    public double G(Object obj) { return 0.0; }
    public double H(Object identification) {
        // pass the lookup to the parent element
        return ĝ().G(identification);
    }

    public String K(Object key) { return ĝ().I(key);  }
    public String I(Object identification) {
        return null;
    }

    public A Ě() {
        return null;
    }

    public A N(Object key) {
        return ĝ().D(key);
    }
    public A D(Object identification) {
        return null;
    }

    /**
     * @return false since no value
     */
    public boolean ě() {
        return false;
    }

    /**
     * @param identification name of element
     * @return false since this element holds no named elements
     */
    public boolean F(Object identification) {
        return false;
    }

    public boolean L(Object identification) {
        // pass the lookup to the parent element
        return ĝ().F(identification);
    }


    /**
     * Registers a child; for non-container elements a null-implementation is used.
     */
    public void ϑ(K child) { }

    public void ϐ(K element){ }

    /**
     * Walks up the parent-chain until it finds the model that this
     * element belongs to.
     */
    public t Ė() {
    	K upModel;
    	// A model is its own model; otherwise the search starts at the parent. Returns null when
    	// no ancestor is a t, and several callers dereference that result without checking.
    	if ( this instanceof t )
    		upModel = this;
    	else
    		upModel = ĝ();
    	
        while ( upModel != null && ! (upModel instanceof t) )
            upModel = upModel.ĝ();
            
        return (t)upModel;
    }

    public void A( t model ) {}


    /**
     * Adds the given element to the elements marked changed with this one.
     */
    public void C(E updatable) {
        // Adding an element to itself is ignored, because it would mark itself again. Other
        // duplicates and cycles are not checked.
        if (this != updatable)
            children.add(updatable);
    }

    /**
     * Removes the given element from the elements marked changed with this one.
     */
    public void D(E updatable) {
            children.remove(updatable);
    }

    /**
     * @see #flagSet
     */
    public boolean isFlagSet() {
        return flagSet;
    }

    public void setFlagSet( boolean value ) {
        flagSet = value;
    }

    /**
     * meant to be overwritten if necessary
     */
    public boolean đ() {
        return false;
    }

    public boolean č() {
        return false;
    }

    /**
     * @return false
     */
    public boolean ċ() {
        return false;
    }

    /**
     * Removes <code>element</code> from the elements registered with <code>parent</code>.
     */
    public void removeFrom(K parent, E element) {
        if (parent != null) {
            parent.D(element);
        }
    }

    public String getHint() { return hint; }
    public void setHint(String hint) { this.hint = hint; }

    public int getMaxTextLength() { return maxTextLength; }
    public void setMaxTextLength(int maxTextLength) {
        this.maxTextLength = maxTextLength;
    }



    /**
     * General initialization function using common JST controls
     * @param enabled -
     * @param labelStyle	- label behaviour
     * @param labelRow		- label width
     * @param fieldRow		- field width
     * @param context		- model context
     */
    public void configure( boolean enabled, s labelStyle, int labelRow, int fieldRow, G context ){ }

    /**
     * Configure with colSpan
     * General initialization function using common JST controls
     * @param enabled -
     * @param labelStyle	- label behaviour
     * @param labelRow		- label width
     * @param fieldRow		- field width
     * @param colSpan		- field span
     * @param context		- model context
     */
    public void configure( boolean enabled, s labelStyle, int labelRow, int fieldRow, int colSpan, G context ){
        configure(enabled,labelStyle,labelRow,fieldRow,context);
    }

    /**
     * General initialization function using common JST controls
     * @param enabled -
     * @param labelStyle	- label behaviour
     * @param fmt ColumnSpecs
     * @param labelRow		- label width
     * @param fieldRow		- field width
     * @param colSpan		- field span
     * @param context		- model context
     */
    public void configure( boolean enabled, s labelStyle, ch.talterio.jastine.K.D.A.__ fmt, int labelRow, int fieldRow, int colSpan, G context ) {
    	configure( enabled, labelStyle, labelRow, fieldRow, colSpan, context );
    }

    /**
     * For overwrite purposes only.
     */
    public void reset() {
    }

    /**
     * @return whether the name of this element starts with "MDT"
     */
    public boolean isMdtElement() {
   		return "MDT".equals( ch.talterio.jfw.tools.E.B(ć(), 3) );        	
    }

    /**
     * @return the actions of this element, none by default
     */
    public Action[] getActions() { return null; }

    public boolean isSpecial() { return false; }
    
    public boolean isEnabledDefault() {return true; }

    public boolean isOptional() {
    	return false;
    }
    
    public boolean isSecondary() {
    	return false;
    }

    public boolean getIsMandatory() { return false; }

    public String Ċ() {
        Object object = getObjectValue();
        return (null == object) ? "" : object.toString();
    }

    public void S(String property) {}

    public boolean ώ( K node ) {
        if (node != null) {
            K parentNode = node.ĝ();
            // Climbs from the node's parent, so a node is never its own descendant.
            while (parentNode != null && parentNode != this)
                parentNode = parentNode.ĝ();

            if (parentNode != null && parentNode == this)
                return true;
        }
        return false;
    }

	/**
	 * Sets the marked state of this element.
	 * - no matter if the state changed, the Observable setChanged() will be called
	 * - observed elements are reported to the model
	 * - in case that this element is a list template element it will fire a special
	 *   update-event
	 * @param	dirty marked state flag
	 */
	public void setMarked( boolean dirty ) {
		// The Observable changed state is set even when marked did not change; unlike setChanged,
		// ancestors are not marked.
		if ( marked != dirty ) {
			this.marked = dirty;
		}
		
		super.setChanged();
        if (countObservers() > 0 && Ė()!=null)
            Ė().A((Observable) this);
        // CheckableList top gallery case
        if (this instanceof __ && ĝ() != null && ĝ().ĝ() != null) {
        	((G)ĝ().ĝ()).A( (__)this );
        }
		
	}

	public boolean isMarked() {
		return marked;
	}

	public p getExtra() {
		if (null == extra) {
			extra = new p();
		}
		return extra;
	}

	public int W() {
		return order;
	}

	public void F(int order) {
		this.order = order;
	}

	public String X() {
		return extraText;
	}

	public void B(String string) {
		extraText = string;
	}

}
