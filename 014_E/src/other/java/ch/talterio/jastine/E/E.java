package ch.talterio.jastine.E;

import ch.talterio.jastine.K.C_2;
import ch.talterio.jastine.L_2;
import ch.talterio.jfw.JfwApplication;
import ch.talterio.jfw.N.A.A;
import ch.talterio.jfw.P_2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.Observable;

import javax.swing.Action;

import org.apache.log4j.Logger;

public abstract class E extends Observable implements K, r {

	/**
	 * Logger for this class
	 */
	static final Logger LOG = Logger.getLogger("jastine.model.JstDataElement");

	public static final byte TYPE_1 = 1;
	public static final byte TYPE_2 = 2;
	public static final byte TYPE_3 = 3;
	public static final byte TYPE_4 = 4;
	
	public static final boolean FLAG_OFF = false;
	public static final boolean FLAG_ON = true;

	public static final int NONE = -1;
	
	/** the flags of this element */
	private int flags;

	/** maximal text length, NONE if not limited */
    public int maxTextLength = NONE;
    
	/** numeric value of this element **/
    public double number;
	
    /** the parent of this element, can be a tree or another element. */
    private K parent;
    
    /** this element's name */
	private String name;
	
	/** Dependent elements which are marked changed together with this element */
	public ArrayList children = new ArrayList();

    /** variable used to suppress the updates **/
    private boolean updating = false;

    /** set non transient message on this element **/
    private C_2 message = null;
    
    /** set tooltip on this element **/
    private String tooltip = null;
    
    /** marker this element **/
    private boolean marked = false;
    
    /** additional element data **/
    private p extra;
    
    private int order = NONE;
    
    /** nesting depth of running setValueAndNotify() calls, shared by all elements **/
    private static int nesting = 0;
    

    /**
     * @param parent
     * @param tree
     */
    public E(t tree, K parent) {
    	this(tree, parent, NONE);
    }

    /**
     * @param parent
     * @param tree
     */
    public E(t tree, K parent, int maxTextLength) {
        this(tree, parent, null, TYPE_3, maxTextLength);
    }

    /**
     * @param parent
     * @param tree
     * @param name
     */
    public E(t tree, K parent, String name) {
    	this(tree, parent, name, TYPE_3, NONE);
    }
    
    /**
     * @param parent
     * @param tree
     * @param name
     */
    public E(t tree, K parent, String name, int flags) {
        this(tree, parent, name, flags, NONE);
    }
    
    /**
     * @param parent
     * @param tree
     * @param name
     */
    public E(t tree, K parent, String name, int flags, int maxTextLength) {
            this.parent = parent;
            
            setMaxTextLength(maxTextLength);
            
            // When the name check fails (presumably empty or null), a generated name is used so
            // that ĉ() paths always have a segment.
            if (!ch.talterio.jfw.U.C.N(name)) {
                this.name = ch.talterio.jfw.U.C.E(this);
            } else {
                this.name = name;
            }

            if (this.parent != null) {
            	// Registers with the parent after the name is set, but before the flags are
            	// assigned.
            	parent.Ϥ(this);
            }    

        this.flags = flags;
    }
    
    public void detach() {
    	if (parent != null) {
    		parent.Ϥ(this);
    	}
    }
    


    /**
     * Informiert die Kinder, dass eine Aktualisierung erfolgte
     */
	@Override
    public void Ď() {
        if (Ĝ() != null) {
            for (K element: (Collection<K>) Ĝ().values()) {
                element.Ď();
            }
        }
    }

    @Override
    public void X(int flags) {
        if (this.flags != flags) {
            setChanged();
        }

        this.flags = flags;
    }
    
	@Override
	public final int Ġ() {
		return flags;
	}
    
    @Override
	public boolean Z(int flag) {
		// Z sets the flag and W clears it. Each returns true only when the flag state really
		// changed, so X() calls setChanged() only on a real change.
		if (ch.talterio.jfw.U.C.A(Ġ(), flag)) {
			return false;
		}
	    
		X(Ġ() | flag);
		return true;
	}

    @Override
	public boolean W(int flag) {
		if (ch.talterio.jfw.U.C.A(Ġ(), flag)) {
			// XOR clears the flag here because the check above has shown it is set.
			X(Ġ() ^ flag);
			return true;
		}
	    
		return false;
	}

	@Override
	public boolean Y(int flag) {
		return ch.talterio.jfw.U.C.A(Ġ(), flag);
	}

	
	/**
	 * Publishes a change event and toggles the lock and hidden flags of a
	 * disabled element.
	 */
	public boolean commitChange() {
		boolean retVal = false;
		
        	/* publish a predefined change event */
        	ch.talterio.jastine.L.L chg = new ch.talterio.jastine.L.L(Ė());
			chg.B(ĉ());
			ch.talterio.jfw.R.C.吨().A(chg);
        	
        	// Flag 2 is locked and flag 4 is hidden. A locked disabled element is unlocked and
        	// hidden; an unlocked one is locked again and, unless invalid, unhidden. An enabled
        	// element only publishes the event and returns false.
        	if(isDisabled()){
        		if(isLocked()) {
        			// unlock and hide
        			W(2);
        			Z(4);
        			// update() propagates from this element, which is now hidden, so it and its
        			// dependents are marked changed.
        			update(null, null);
	        		
	        		// propagate and refresh the whole tree
        			ĕ();
	        		Ė().ŋ();
        		} else {
        			if(!isInvalid()) {
	        			W(4);
	        		}
        			// lock again
	        		Z(2);
        		
	        		ĕ();
	        		Ė().ŋ();
        		}
	        	retVal = true;
	        }
        return retVal;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void update(Observable o, Object arg) {
		propagateChange();
		Ė().ŋ();
	}

	public final void propagateChange() {
		ArrayList elements = new ArrayList();
		elements.add(this);
		markTree(elements);
	}
	

	@Override
	public final void ĕ() {
		markTree(new ArrayList(children));
	}
	
	
	/**
	 * Propagates the change to the dependent elements and publishes a change
	 * event unless a value change is in progress or publishing is suppressed.
	 */
	@Override
	public final void Ę() {
		
			ĕ();
			if (Ė() != null)
				Ė().ŋ();
		
			// Publishes only at the outermost level: while a setValueAndNotify() call is running,
			// nesting is at least 1 and the event is left to the caller. The tree's ş() flag is
			// set around the publish so that a change event raised while publishing is not
			// published again.
			if(nesting == 0 && Ė()!=null && !((P)Ė()).ş()) {
				
				((P)Ė()).c(true);
				ch.talterio.jastine.L.Q chg = new ch.talterio.jastine.L.Q(Ė());
				chg.F(ĉ());
				ch.talterio.jfw.R.C.吨().A(chg);
				((P)Ė()).c(false);
			}
	}
	
	/**
	 * marks the given elements and their dependents as changed
	 * 
	 * @param changes
	 */
	private final void markTree(ArrayList changes) {
		/* change-node list can grow during the loop! */
		for (int i = 0; i < changes.size(); i++) {
			// The list grows while this loop runs, so the size is re-read on each pass and
			// dependents appended here are visited in the same loop. A node that already occurs
			// earlier in the list is skipped, so a cycle among children ends.
			E formNode = (E)changes.get(i);
				
			if (changes.indexOf(formNode) == i && formNode.needsPropagation()) {

				formNode.setChanged();

				/* collect only dependent nodes for later propagation */
				changes.addAll(((E)changes.get(i)).children);
			}
		}
	}
	



	public final boolean isLocked() {
		return Y(2);
	}

	public final boolean isHidden() {
		return Y(4);
	}

	public final boolean isEditable() {
		return !isLocked();
	}

	public final boolean isUnlocked() {
		return !Y(2);
	}

	public final boolean isDisabled() {
		return Y(8) || isInvalid();
	}
	public final boolean isInvalid() {
		return Y(16);
	}
	
	public final boolean applyValue(Object value){
		ch.talterio.jfw.U.F vc = new ch.talterio.jfw.U.F(value);
		boolean result = false;
		if (validateAll(vc)) {
			// An unchanged valid value is not set again, but the element is still marked changed,
			// with updating set true while it is marked. It counts as success.
			if(!isSameValue(vc.B())) {
				result = setValueWithNotify(vc.B());
			} else {
				setUpdating(true);
				markChanged();
				setUpdating(false);
				result = true;
			}
		} else {
			// An invalid value is still stored when the F wrapper has converted it to something
			// else; the result stays false.
			if(!isEqual(value,vc.B())) {
				setValueWithNotify(vc.B());
			}
		}
		
		return result;
	}
	
	public final boolean applyValueNoCheck(Object value){
		ch.talterio.jfw.U.F vc = new ch.talterio.jfw.U.F(value);
		boolean result = false;
		if (validateAll(vc)) {
			if(!isSameValue(vc.B())) {
				result = setValueAndNotify(vc.B(), false);
			} else {
				setUpdating(true);
				markChanged();
				setUpdating(false);
				result = true;
			}
		} else {
			if(!isEqual(value,vc.B())) {
				setValueAndNotify(vc.B(), false);
			}
		}
		
		return result;
	}
	
	public boolean isSameValue(Object value) {
		return ch.talterio.jfw.U.C.A(ē(), value);
	}
	
	public boolean isEqual(Object valA, Object valB) {
		return ch.talterio.jfw.U.C.A(valA, valB);
	}

	public final C_2 getMessage(){
		return(message);		
	}
	
	public final C_2 takeMessage(){
		C_2 returnMessage = message;
		message = null;
		return(returnMessage);		
	}
	
	public final void setMessage(String message){
		this.message = new C_2(message);
	}

	public final void setMessage(C_2 message){
		this.message = message;
	}

	public final void setMessage(String message, String[] replacements){
		this.message = new C_2(message,replacements);
	}

	public void showMessage() {
		C_2 message = takeMessage();
		if(message!=null){
			Object[] replacements = message.B();
			if (replacements != null) {
				for (int i = 0; i < replacements.length; i++) {
					if (replacements[i] instanceof A) {
						replacements[i] = L_2.叡().可().A(2).format(((A) replacements[i]).getTime());
					}
				}
			}

			P_2.A(JfwApplication.thisApp.p(), message.A(), message.B());
			
		}
	}

	public boolean validate(ch.talterio.jfw.U.F vc) {
		return true;
	}
	
	public boolean validateExtra(ch.talterio.jfw.U.F vc) {
		return true;
	}
	
	public boolean validateAll(ch.talterio.jfw.U.F vc) {
		boolean result = true;
		// An empty string skips both validate() and validateExtra() and always passes, so clearing
		// a field is never rejected here.
		if(!"".equals(vc.B())){
			result = validate(vc);
			if (result) {
				result = validateExtra(vc);
			}
		}
		return result;
	}
	
	
	public abstract byte getDatatype();

	// ------------------------------------------------------------ //
	// modification changes
	// ------------------------------------------------------------ //

	public final boolean needsPropagation() {
		
		// Only hidden elements propagate: a visible element returns false, so markTree neither
		// marks it nor walks into its children.
		if (isHidden()) {
			return shouldPropagate();
		} else {
			return false;
		}
	}

	public boolean shouldPropagate() {
		/* default behaviour */
		return true;
	}
	
	@Override
	public void ğ() {
		if(!Ė().ľ()){
			return;
		}
	    propagateChange();
	}
	


	/**
	 * {@inheritDoc}
	 */
	public void setChanged() {
		// Marking this element marks its parent too, and through the parent's setChanged() the
		// whole chain up to the root. The tree is told only when this element has observers.
		super.setChanged();

		if (ĝ() != null) {
			ĝ().setChanged();
		}

        if (this.countObservers() > 0 && Ė() != null) {
			Ė().A((Observable)this);
		}

		// component loop mark what ever he is pointing at as changed
		if (this instanceof __ && ĝ() != null && ĝ().ĝ() != null) {
			((G)ĝ().ĝ()).A((__)this);
		}
	}

	/**
	 * Clears the changed state of this element.
	 */
	public final void clearChanged() {
		super.clearChanged();
	}
	
// -----------------------------------------------------------------------
// field operations
// -----------------------------------------------------------------------

	/**
	 * Set the value only if the element is locked and accepts the value.
	 * 
	 * @param value,
	 *            will be set as value
	 * @return true if field has new value
	 */
	public final boolean J(Object value) {
		boolean result = false;

		// Only a locked element takes a value in this path; an unlocked one returns false without
		// calling accepts().
		if (isLocked() && accepts(value)) {
			setChanged();
			result = true;
		}

		// Only logs as uncommitted when called directly; from setValueAndNotify() nesting is
		// already at least 1.
		if (nesting == 0) {
			logChange(value, FLAG_OFF, FLAG_OFF);
		}

		return result;
	}

	/**
	 * Set the value without the lock check.
	 * 
	 * @param value,
	 *            will be set as value
	 * @return true if field has new value
	 */
	public final boolean setValueUnchecked(Object value) {
		boolean result = false;

		if (accepts(value)) {
			setChanged();
			result = true;
		}
		
		if (nesting == 0) {
			logChange(value, FLAG_ON, FLAG_OFF);
		}

		return result;
	}

	/**
	 * Sets the value with the lock check and publishes the change.
	 * 
	 * @param value,
	 *            will be set as value
	 * @return true if field has new value
	 */
	public final boolean setValueWithNotify(Object value) {
		return setValueAndNotify(value, true);
	}
	
	/**
	 * Sets the value without the lock check and publishes the change.
	 *	@param value
	 */
	public final void setValueAndTriggerCheckManual(Object value) {
		setValueAndNotify(value, false);
	}

	/**
	 * setValueAndNotify - called by setValueWithNotify() and 
	 * 						setValueAndTriggerCheckManual()
	 * 
	 * @param value
	 * @param validateWhileCheck
	 * @return boolean
	 * 							
	 */
	public final boolean setValueAndNotify(Object value, boolean validateWhileCheck) {
		boolean result = false;

			// The counter is static, so it counts nested calls across all elements. J() and
			// setValueUnchecked() skip their own log while it is above zero, and only the
			// outermost call (nesting == 1) logs the committed change. The decrement runs in the
			// finally block, so nesting is restored even when Ę() or J() throws.
			nesting++;
			try {
			
			if(validateWhileCheck) {
				result = J(value);
			} else {
				result = setValueUnchecked(value);
			}
				
			if (result) {
				/* notice all registered observers about this event */
				Ę();
					
				// With one element's value set from inside another element's notification, nesting
				// is 2 or more, so only the outermost change is logged as committed.
				if(nesting == 1){
					logChange(value, validateWhileCheck ? FLAG_OFF : FLAG_ON, FLAG_ON);
				}
			}
			} finally {
			nesting--;
			}

		return result;
	}
	
	private void logChange(Object value, boolean flagUnchecked, boolean flagCommited) {
		// ş() is true while an event is being published, so a change raised by a listener is not
		// logged again. It is set and reset around the publish; an exception in between leaves it
		// set.
		if(Ė() != null && !((P)Ė()).ş()){
			((P)Ė()).c(true);
			ch.talterio.jastine.L.A chg = new ch.talterio.jastine.L.A(Ė());
			chg.G(ĉ());
			chg.A(flagUnchecked);
			chg.B(flagCommited);

			/* date values are logged as formatted text */
			if (getDatatype() == TYPE_1 && value != null) {
				// Date values are logged as "dd.MM.yyyy" text. A String that is not a Date or an A
				// is converted through A.A(String); a value of any other type fails the String
				// cast.
				A date = null;
				if (value instanceof Date) {
					date = new A();
					date.setTime((Date) value);
				} else if (value instanceof A) {
					date = (A) value;
				} else {
					date = A.A((String) value);
				}
				if (date != null) {
					chg.A(new SimpleDateFormat("dd.MM.yyyy").format(date.getTime()));
				} else {
					chg.A(A.A((GregorianCalendar) date));
				}
			} else {
				chg.A(value);
			}
			
			ch.talterio.jfw.R.C.吨().A(chg);
			((P)Ė()).c(false);
		}
	}
	
	
	
	/**
	 * @return true always!
	 */
	public final boolean markChanged(){
		setChanged();
		Ė().ŋ();
		return true;
	}

	/**
	 * Takes over the given value.
	 * 
	 * @return true if the value was accepted as a change
	 */
	public abstract boolean accepts(Object value);

// ------------------------------------------------------------ //
// life cycle
// ------------------------------------------------------------ //
	

    /**
     * Hook for node clean-up, delegates to Ē().
     */
    @Override
	public void ę() {
        Ē();
    }    

	/**
	 * Hook for removing a node, empty by default.
	 */
    @Override
	public void Ē() {
	}

	/**
	 * Hook called by Ğ(), empty by default.
	 */
	public void ď() {
	}

	/**
	 * Calls the ď() hook.
	 */
    @Override
	public void Ğ() {
		ď();
	}

	/**
	 * Disposable and childfree.
	 */
    @Override
	public void Č() {
		// Clears the value before observers are removed, so they still receive the null change.
		setValueAndNotify(null, false);
		
		/* delete element observers */
		deleteObservers();

        Ğ();

		/* delete dependent relations */
		children.clear();

		if (ĝ() != null) {
			ĝ().ϣ(this);
		}
	}


// ------------------------------------------------------------ //
// business logic
// ------------------------------------------------------------ //

	public void ė() {
		
		// 11 is the flag set 1|2|8, which includes locked (2) and disabled (8). An element with
		// exactly these flags is first toggled by commitChange(), so it becomes unlocked and
		// hidden before it is cleared.
		if (isDisabled() && Ġ() == 11) {
			commitChange();
		}
		
		setValueWithNotify(null);

		// locked or MDT fields are not touched further
		if (isLocked() || hasMdtPrefix()) {
			return;
		}

		setValueUnchecked(null);
		propagateChange();
		Ė().ŋ();
	}
	
	/**
	 * Kein Kind-Element
	 */
    @Override
	public boolean Ĕ() {
        return false;
    }

    @Override
	public LinkedHashMap Ĝ() {
        return null;
    }

    @Override
    public void A(Object key, Object value) {
        //not a composite
    }

    @Override
    public K E(Object key) {
        return null;
    }

    @Override
    public K M(Object key) {
        // Needs a parent; an element without one throws here, as do H, K, N and L.
        return ĝ().E(key);
    }


// ------------------------------------------------------------ //
// getter/setter
// ------------------------------------------------------------ //
    @Override
	public String ć() {
		return name;
	}

	/**
	 * Renames an element.
	 * 
	 * @param name the name of this element.
	 */
    @Override
	public void R(String name) {
		this.name = name;
	}

    /**
     * @return the name of the qualified element, from the tree down to that
     *         element.
     */
    @Override
	public String ĉ() {
        // The root is left out of the path: a name is prefixed only when that node has a parent of
        // its own. For example, a root tree T with form "F" and element "x" gives "F|x".
        String path = ć();
        K currentNode = ĝ();
		while (currentNode != null) {
			K parentNode = currentNode;
			currentNode = currentNode.ĝ();
			if (currentNode != null) {
				path = parentNode.ć() + "|" + path;
			}
		}

        return path;
    }

    @Override
	public K ĝ() {
        return parent;
    }

    @Override
	public void ϥ(K parent) {
		this.parent = parent;
	}

    @Override
	public double Đ() {
        return 0;
    }

    @Override
	public double G(Object value) {
        return 0;
    }

    @Override
    public double H(Object value) {
        return ĝ().G(value);
    }

    @Override
    public String K(Object value) {
        return ĝ().I(value);
    }

    @Override
    public String I(Object value) {
        return null;
    }

    @Override
    public A Ě() {
        return null;
    }

    @Override
    public A N(Object value) {
        return ĝ().D(value);
    }

    @Override
    public A D(Object value) {
        return null;
    }

    @Override
	public boolean ě() {
    	return false;
    }
    
    @Override
	public boolean F(Object value) {
        return false;
    }

    @Override
    public boolean L(Object value) {
        return ĝ().F(value);
    }

    /**
     * Registers a child element; does nothing for a plain element.
     */
    @Override
	public void Ϥ(K child) {

    }

    /**
     * Unregisters a child element; does nothing for a plain element.
     */
    @Override
	public void ϣ(K child) {

    }

    /**
     * @return the tree
     */
    @Override
	public t Ė() {
        // Walks up to the nearest t ancestor, or this element when it is a t itself. Returns null
        // when there is no such ancestor, and the many callers that call Ė().ŋ() then throw.
        K currentNode = this instanceof t ? this : ĝ();
        while (currentNode != null && !(currentNode instanceof t)) {
            currentNode = currentNode.ĝ();
        }

        return (t) currentNode;
    }

    @Override
	public void A(t t) {
    }

    /**
     * adds the given element to the dependent elements
     */
    @Override
	public void C(E child) {
        // Self-dependency is refused so that markTree does not revisit this element. Longer cycles
        // are not checked.
        if (this != child) {
            children.add(child);
        }
    }

    /**
     * removes the given element from the dependent elements
     */
    @Override
	public void D(E child) {
        children.remove(child);
    }

    public boolean isUpdating() {
        return updating;
    }

    public void setUpdating(boolean updatingVal) {
        updating = updatingVal;
    }
    
    @Override
	public boolean đ() {
    	return false;
    }
    
    @Override
	public boolean č() {
    	return false;
    }
    
    @Override
	public boolean ċ() {
    	return false;
    }

    /**
     * removes the given element from the dependent elements of the given parent
     */
    public void detachFrom(K parent, E child) {
        if (parent != null) {
            parent.D(child);
        }
    }

	/**
	 * @return the tooltip
	 */
	public String getTooltip() {
		return tooltip;
	}

	/**
	 * @param tooltip the tooltip to set
	 */
	public void setTooltip(String tooltip) {
		this.tooltip = tooltip;
	}
	
	public int getMaxTextLength() {
		return maxTextLength;
	}

	public void setMaxTextLength(int maxTextLength) {
		this.maxTextLength = maxTextLength;
	}
	
	// jst forms configure the viewer called from this form element
	public void configure( boolean expanded, s panelState, int sethId, int rowCount, G parentPanel) {
	}
	
	public void configure( boolean expanded, s panelState, int formId, int sethId, int rowCount, G parentPanel) {
		configure(expanded, panelState, sethId, rowCount, parentPanel);
	}
	
	public void configure( boolean expanded, s panelState, ch.talterio.jastine.K.D.A.__ lastForm, int formId, int sethId, int rowCount, G parentPanel) {
		configure(expanded, panelState, formId, sethId, rowCount, parentPanel);
	}
	
	public void onShow() {
	}
	
	public boolean hasMdtPrefix() {
		return "MDT".equals(ch.talterio.jfw.U.C.B(ć(), 3));
	}
	
	public Action[] getActions() {
		return null;
	}
	
	public boolean isRequiredFlag() {
		return false;
	}
	
	public boolean isVisible() {
		return true;
	}
	
	public boolean isSearchable() {
		return false;
	}
	
	public boolean isCustomLayout() {
		return false;
	}
	
	public boolean getIsMandatory() {
		return false;
	}
	
	@Override
	public String Ċ() {
		Object obj = getObjectValue();
		return null == obj ? "" : obj.toString();
	}
	
	@Override
	public void S(String value) {}
	
	@Override
	public boolean Ϣ(K descendant) {
		boolean result = false;
		K node = descendant;
		if (descendant != null) {
			node = descendant.ĝ();
			// Starts from the parent, so an element is never its own descendant; a null descendant
			// gives false.
			while (node != null && node != this) {
				node = node.ĝ();
			}
			if (node != null && node == this) {
				result = true;
			}
		}
		return result;
	}

    /**
     * Sets the marked state and notifies the observers without marking the
     * parent as changed.
     */
	public void setMarked(boolean isMarked) {
		if (marked != isMarked) {
			this.marked = isMarked;
		}
		// Calls Observable.setChanged() directly, so unlike this.setChanged() the parent is not
		// marked changed.
		super.setChanged(); // bypasses the parent propagation of setChanged()

		if (countObservers() > 0 && Ė() != null) {
			Ė().A((Observable)this);
		}

		// component loop mark what ever he is pointing at as changed
		if (this instanceof __ && ĝ() != null && ĝ().ĝ() != null) {
			((G)ĝ().ĝ()).A((__)this);
		}
	}
	
	public boolean isMarked() {
		return marked;
	}

	public p getExtra() {
		// Created lazily on first access, so getExtra() never returns null.
		if (extra == null) {
			extra = new p();
		}
		
		return extra;
	}
	
	
	// orderable marker method
	@Override
	public int W() {
		return order;
	}

	@Override
	public void F(int order) {
		this.order = order;
	}

	private String code;
	@Override
	public String X() {
		return code;
	}
	
	@Override
	public void B(String code) {
		this.code = code;
	}
}
