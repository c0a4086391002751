package ch.talterio.jastine.model;

import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.events.ChangeEvent;
import ch.talterio.jastine.events.CreateEvent;
import ch.talterio.jastine.events.PostEvent;
import ch.talterio.jastine.form.ElementMessage;
import ch.talterio.jfw.Messages;
import ch.talterio.jfw.events.EventLog;
import ch.talterio.jfw.tools.Tools;
import ch.talterio.jfw.tools.ValueHolder;
import ch.talterio.jfw.types.date.DateValue;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Observable;

import javax.swing.Action;

import org.apache.log4j.Logger;

public abstract class DataElement extends Observable implements ModelNode, Refreshable {
	/**
	 * The logger name differs from the class name.
	 */
	static final Logger log = Logger.getLogger("jastine.model.JstDataElement");
	
	public static final byte DATATYPE_DATE    = 0x01;
    public static final byte DATATYPE_STRING  = 0x02;
    public static final byte DATATYPE_DEFAULT = 0x03;
    public static final byte DATATYPE_NUMERIC = 0x04;

    public static final boolean FLAG_OFF = false;
    public static final boolean FLAG_ON = true;
    
    public static final int NO_VALUE = -1;
    
    
    private int state;
    
    
    public int maxTextLength = NO_VALUE;
    
    public double numericValue;
    
    private ModelNode parent;
    
    private String name;
    
    public ArrayList children = new ArrayList ();
    
    private boolean suspended = false;
    
    // if somebody wants to show a message, he just sets it here
    // and sooner or later it will be retrieved and shown once
    private ElementMessage pendingMessage = null;

    private String hint = null;
    private boolean hidden = false;
    private ElementAttributes attributes;
    
    
    public DataElement (FormContext s, ModelNode p)
    {
    	this (s, p, NO_VALUE);
    }
    

    public DataElement (
    	FormContext s,
    	ModelNode p,
    	int mtl)
    {
    	this (s, p, null, DATATYPE_DEFAULT, mtl);
    }
    

    public DataElement (
    	FormContext s,
        ModelNode p,
        String n)
    {
    	this (s, p, n, DATATYPE_DEFAULT);
    }
    

    public DataElement (
    	FormContext s,
        ModelNode p,
        String n, 
        int t)
    {
    	this (s, p, n, t, NO_VALUE);
    }
    

    public DataElement (
        FormContext s,
        ModelNode p,
        String n, 
        int t,
        int mtl)
    {
        parent = p;

        setMaxTextLength (mtl);
        
        // without a given name, a name is generated
        if (!Tools.hasText (n)) {
            // A missing or blank name is replaced by a generated one. getPath therefore never
            // builds from a null name through this constructor.
            this.name = Tools.generateName (this);
        } else {
        	this.name = n;
        }
        
        // The parent is told about the child after the name is set but before the state is
        // assigned.
        if (parent != null) {
            p.onChildAdded (this);
        }

        state = t;
    }
    
    
    
    /**
     * hangs itself again from its parent
     */
    public void detach () {
    	if (parent != null) {
    		// Adds this element to the same parent again through onChildAdded. The parent
    		// reference is not cleared.
    		parent.onChildAdded (this);
    	}
    }
    

    /**
     * refreshes all children of the child map
     */
    public void refresh () {
        if (getChildMap () != null) {
            Iterator i = getChildMap ().values ().iterator ();
            
            while (i.hasNext ()) {
            	ModelNode c = (ModelNode)i.next ();
            	c.refresh ();
            }
        }
    }

    
    
    /**
	 * @param state
	 */
	public final void setState (int state) {
		// The element is marked changed only on a real difference. Setting the same state again
		// leaves observers unnotified. The value is assigned either way.
		if (this.state != state) {
			setChanged ();
		}
		this.state = state;
	}


	/**
	 * @return integer - containing bits for different state flags
	 */
	public final int getState () {
		return state;
	}
	
	
	/**
	 * Sets a state flag on the elements state int. Does nothing if the flag was
	 * already set. The flags are contained in their hex representation as bits 
	 * in a single int variable.
	 * 
	 * @param flag
	 * @return boolean - did the flag change - was not preset
	 */
	public boolean setFlag (int flag) {
		if (Tools.isFlagSet (getState (), flag)) {
			return false;
		} else {
			setState (getState () | flag);
		}
		return true;
	}
	
	
	
	public boolean clearFlag (int flag) {
		if (Tools.isFlagSet (getState (), flag)) {
			// XOR is only reached after the bit is known to be set, so here it turns the flag off.
			// For example, state 6 with flag 2 gives 4.
			setState (getState () ^ flag);
			return true;
		} else {
			return false;
		}
	}
	
	
	
	public boolean hasFlag (int flag) {
		return Tools.isFlagSet (getState (), flag);
	}
	
	
	
	public boolean refreshState () {
        boolean changed = false;

        CreateEvent e = new CreateEvent (getRootElement ());
        e.setPath (getPath ());
        EventLog.getInstance ().record (e);
        
        // Flag 8 means a refresh was requested and flag 16 that one is pending. isDisabled tests
        // flag 2 and isCompulsory tests flag 4. A disabled element has flag 2 cleared and flag 4
        // set. Otherwise flag 4 is cleared unless a refresh is pending, and flag 2 is set.
        if (needsRefresh ()) {
            if (isDisabled ()) {
                clearFlag (2);
                setFlag (4);
                
                // trigger displays
                update (null, null);
                
                propagateToChildren ();
                
                getRootElement ().flushChanges ();
                
                changed = true;
            } else {
                if (!isPendingRefresh ()) {
                    clearFlag (4);
                }

                setFlag (2);
                
                propagateToChildren ();
                
                getRootElement ().flushChanges ();
                
                
                changed = true;
            }
        }

        return changed;
	}
	

	
	public final void update (Observable o, Object arg) {
		propagateChange ();
		getRootElement ().flushChanges ();
	}
	

    public final void propagateChange ()
    {
	        ArrayList todo = new ArrayList ();
	        todo.add (this);
	        markDescendantsChanged (todo);
    }


   public final void propagateToChildren ()
    {
        // Copies the children so that the walk's appends do not modify the children list itself.
        ArrayList todo = new ArrayList (children);
        markDescendantsChanged (todo);
    }


    public final void commitChange ()
    {
    		propagateToChildren ();
    	if (getRootElement () != null) {
    		getRootElement ().flushChanges ();
    	}
    	
        // log change event
        if (
        	nestingDepth == 0
        	&& getRootElement () != null 
        	&& !((RecordingForm)getRootElement ()).isRecording ()
       	) {
        	((RecordingForm)getRootElement ()).setRecording (true);
        	
	        PostEvent e = new PostEvent (getRootElement ());
	        e.setPath (getPath ());
	        EventLog.getInstance ().record (e);
	                
	        ((RecordingForm)getRootElement ()).setRecording (false);
        }
    }


    private final void markDescendantsChanged (ArrayList todo)
    {
        // only set changed on objects which propagate change
        // and only add children of these objects to todo-list
        DataElement tmp = null;

        // The list grows while it is walked, so size() is read again on every pass. This gives a
        // breadth-first walk. Only elements for which shouldPropagateChange() is true are marked
        // and have their children appended. The rest of their subtree is skipped. An element that
        // already occurs earlier in the list is skipped, so a cycle among them ends.
        for (int i = 0; i < todo.size (); i++) {
            tmp = (DataElement)todo.get (i);
            
            if (todo.indexOf (tmp) == i && tmp.shouldPropagateChange ()) {
                tmp.setChanged ();

                todo.addAll (((DataElement)todo.get (i)).children);
            }
        }
    }
    
    
    public final boolean isDisabled () {
    	return hasFlag (2);
    }
    

    public final boolean isCompulsory () {
    	return hasFlag (4);
    }


    public final boolean isEnabled () {
        return !isDisabled ();
    }


    public final boolean isActive () {
        return !hasFlag (2);
    }
    

    /**
     * refresh either requested or pending
     */
    public final boolean needsRefresh () {
        return hasFlag (8) || isPendingRefresh ();
    }
    

    public final boolean isPendingRefresh () {
        return hasFlag (16);
    }
    
    
    
    /** 
     * Set value of an element using the validate method.
     * @param newValue - the new value the element should be input with
     * @return - success
     */
    public final boolean setValueWithCheck (Object newValue)
    {
        ValueHolder h = new ValueHolder (newValue);
        
        boolean success = false;
        
        // validate may replace the holder's value, for example with a converted form. The rest of
        // the method therefore works with h.getValue() rather than newValue.
        if (validate (h)) {
            if (!matchesValue (h.getValue ())) {
                success = setValue (h.getValue ());
            } else {
            	// the value was changed from invalid to valid - the interface should 
            	// be instructed to refresh its display of the value in question
                setSuspended (true);
                notifyChanged ();
        		setSuspended (false);
                
            	success = true;
            }
        } else {
            // repair inconsistency in the interface
            if (!valuesEqual (newValue, h.getValue ())) {
                setValue (h.getValue ());
            }
        }
        
        return success;
    }
    
    
    /** 
     * Used when entering data by means of the interface, rather than setting.
     * 
     * Set value of an element using the validate method.
     * 
     * @param newValue - the new value the element should be input with
     * @return - success
     */
    public final boolean setInputValue (Object newValue)
    {
        ValueHolder h = new ValueHolder (newValue);
        
        boolean success = false;
        
        if (validate (h)) {
            if (!matchesValue (h.getValue ())) {
                success = setValueAndNotify (h.getValue (), false);
            } else {
            	// the value was changed from invalid to valid - the interface should 
            	// be instructed to refresh its display of the value in question
                setSuspended (true);
                notifyChanged ();
        		setSuspended (false);
                
            	success = true;
            }
        } else {
            // repair inconsistency in the interface
            if (!valuesEqual (newValue, h.getValue ())) {
                setValueAndNotify (h.getValue (), false);
            }
        }
        
        return success;
    }
    
    
    public final ElementMessage getPendingMessage () {
    	return pendingMessage;
    }

    
    /**
     * Clears the message while returning it, so each message is shown at most once.
     */
    public final ElementMessage takePendingMessage () {
    	ElementMessage msg = pendingMessage;
    	
    	pendingMessage = null;
    	return msg;
    }
    
    
    public final void setMessageText (String msg) {
    	pendingMessage = new ElementMessage (msg);
    }
    
    
    public final void setMessage (ElementMessage msg) {
    	pendingMessage = msg;
    }
    
    
    public final void setMessageWithArgs (String msg, String[] args) {
    	pendingMessage = new ElementMessage (msg, args);
    }
    
    
    public void showMessage () {
    	ElementMessage msg = takePendingMessage ();
    	
    	if (msg != null) {
    		Object[] args = msg.getArgs ();
    		
    		if (args != null) {
    			// DateValue arguments are replaced in the message's own argument array with text
    			// in the locale's date format 2 before it is shown.
    			for (int i = 0; i < args.length; i++) {
    				if (args[i] instanceof DateValue) {
    					args[i] = AppContext.getInstance ()
    						.getLocaleSettings ().getDateFormat (2)
    						.format (((DateValue)args[i]).getTime ());
    				}
    			}
    		}
    		Messages.show ("_ProgramName", msg.getText (), msg.getArgs ());
    	}
    }
    
    
    /**
     * Value offered is a match of the current value of the element.
     * 
     */
    public boolean matchesValue (Object candidate) {
    	return Tools.areEqual (getCurrentValue (), candidate);
    }
    
    
    public boolean valuesEqual (Object value1, Object value2) {
    	return Tools.areEqual (value1, value2);
    }
    
    
    
    /**
     * Check data element against other data elements and internal constraints.
     * @param h
     * @return
     */
    public boolean checkPreconditions (ValueHolder h) {
    	return true;
    }
    
    
    /**
     * Validate data element without reference to other form elements, usually 
     * the datatype and format.
     * @param h - holder to hold the value, set in the conversion process
     * @return - true, if value was accepted
     */
    public boolean validateValue (ValueHolder h) {
    	return true;
    }
    
    
    
    /**
     * Validate data element against other data elements and internal constraints
     * @param h
     * @return
     */
    public boolean validate (ValueHolder h) {
    	boolean isValid = true;
    	
    	// An empty string counts as valid without running checkPreconditions or validateValue, so
    	// clearing a field is always accepted by this method.
    	if (!"".equals (h.getValue ())) {
    		isValid = checkPreconditions (h);
    		
    		if (isValid) {
    			isValid = validateValue (h);
    		}
    	}
    	return isValid;
    }
    
    
    public abstract byte getDatatype ();
        
    
    public final boolean shouldPropagateChange ()
    {
        // Changes propagate only through elements with flag 4 set that also report
        // isPropagating().
        if (isCompulsory ()) {
            return isPropagating ();
        } else {
            return false;
        }
    }
    
    
    public boolean isPropagating ()
    {
        return true;
    }
    
    
    public void propagateIfEnabled () {
    	if (!getRootElement ().isPropagationEnabled ()) {
    		return;
    	}
        propagateChange ();
    }


    
	/**
	 * This method is called everytime a child receives setChanged.
	 */
	@Override
	public void setChanged () {
		// Recurses through every ancestor up to the root, so a change on a leaf marks the whole
		// path as changed.
		super.setChanged ();
		// propagate change upwards
		if (getParent () != null) {
			getParent ().setChanged ();
		}
		// Only observed elements are queued with the root. flushChanges later delivers the
		// notifications.
		if (countObservers () > 0 && getRootElement () != null) {
			getRootElement ().registerChanged (this);
		}

		// For a ChildElement, the grandparent is cast to DataTable and the element registers
		// itself as a listener on every setChanged.
		if (this instanceof ChildElement) {
			if (getParent () != null && getParent ().getParent () != null) {
				( (DataTable) getParent ().getParent ())
					.addListener ( (ChildElement) this);
			}
		}
	}
    
    
    @Override
    public final void clearChanged () {
        super.clearChanged ();
    }
    
 
    
    private static int nestingDepth = 0;
    
    
    /*
     * check for disabled before setting a value
     */
    public final boolean setValueChecked (Object newValue)
    {
        int modX = 0;
        
        boolean b;
        if (isDisabled () && acceptsValue (newValue)) {

        	setChanged ();

            b = true;
        } else {
        	b = false;
        }
        
        if (nestingDepth == 0) {
            logChange (newValue, false, false);
        }
        return b;
    }
    
    /*
     * set a value, even if disabled
     */
    public final boolean setValueUnchecked (Object newValue)
    {
        int modX = 0;
        
        boolean success = false;
        
        if (acceptsValue (newValue)) {
            setChanged ();
            success = true;
        }
        
        if (nestingDepth == 0) {
            logChange (newValue, true, false);
        } 
        
        return success;
    }   
    
    
    /**
     * Also see setInputValue.
     * 
     * @param newValue
     * @return
     */
    public final boolean setValue (Object newValue) {
        return setValueAndNotify (newValue, true);
    }
    
    
    
    public final void setValueAndTriggerCheckManual (Object newValue) {
        setValueAndNotify (newValue, false);
    }

    
    public final boolean setValueAndNotify (Object newValue, boolean checked)
    {
    	// nestingDepth is static, so it is shared by every element. Inside this call it is at
    	// least 1. That stops setValueChecked and setValueUnchecked from logging, because they log
    	// only at depth 0, that is, when called directly. The single log below then records
    	// autoProp = true. Nested calls made during commitChange run at depth 2 or more and are
    	// not logged.
    	nestingDepth++;
    	
        boolean success;
    	try {
        if (checked) {
        	success = setValueChecked (newValue);
        } else {
            success = setValueUnchecked (newValue);
        }
        
        if (success) {
            commitChange ();
            
            // Only the outermost setValueAndNotify logs. Values set by observers in reaction to
            // this change are not logged separately.
            if (nestingDepth == 1) {
            	logChange (newValue, !checked, true);
            }
        }
        
        // Must be reached on every path. A depth left above 0 would silence logChange and
        // PostEvent logging for all elements.
        } finally {
        nestingDepth--;
        }
        
        return success;
    }
    
    
    private void logChange (Object newValue, boolean unchecked, boolean autoProp) {
        // The recording flag is set before recording and cleared after it. Any change triggered
        // while the event is being recorded therefore finds isRecording() true and is not logged
        // again.
        if (getRootElement () != null && !((RecordingForm)getRootElement ()).isRecording ()) {
	        ((RecordingForm)getRootElement ()).setRecording (true);
	
	        ChangeEvent e = new ChangeEvent (getRootElement ());
	        e.setPath (getPath ());
	        e.setUnchecked (unchecked);
	        e.setAutoPropagated (autoProp);
	        // Date elements log their value as "dd.MM.yyyy". A Date, a DateValue or a String is
	        // accepted. For example, a value parsed as 5 March 2021 is logged as "05.03.2021".
	        if (getDatatype () == DATATYPE_DATE && newValue != null) {
		        DateValue date = null;
		        
		        if (newValue instanceof Date) {
			        date = new DateValue ();
			        date.setTime ((Date)newValue);
		        } else if (newValue instanceof DateValue) {
		        	date = (DateValue)newValue;
		        } else {
		        	date = DateValue.parse ((String)newValue);
		        }
		        
		        if (date != null) {
		        	e.setValue (new SimpleDateFormat ("dd.MM.yyyy").format (date.getTime ()));
		        } else {
		        	e.setValue (DateValue.format (date));
		        }
	        } else {
	        	e.setValue (newValue);
	        }
	        
	        EventLog.getInstance ().record (e);
	                
	        ((RecordingForm)getRootElement ()).setRecording (false);
        }
    }
    
    
    /**
     * Notify observers of a value change, without actually changing any value.
     */
    public final boolean notifyChanged () {
    	setChanged ();
        getRootElement ().flushChanges ();
        return true;
    }
        
    
    
    public abstract boolean acceptsValue (Object candidate);
    
    
    public void reset () {
    	onReset ();
    }
    
    
    public void onReset () {
    }
    
    
    public void onRelease () {
    }
    

    public void release () {
    	onRelease ();        	
    }
    
    
    /**
     * set value to null and remove as child from parent
     */
    public void dispose ()
    {
    	// The value is cleared while the observers are still attached, so they see the null. Only
    	// after that are the observers and children dropped.
    	setValueAndNotify (null, false);
    	deleteObservers ();
        release ();
        children.clear ();
        
        if (getParent () != null) {
        	getParent ().onChildRemoved (this);
        }
    }
    
    
    
    public void clearValue () {
        // 11 is 8 | 2 | 1, so the refresh runs only when exactly the bits 1, 2 and 8 are set and
        // no other bits are.
        if (needsRefresh () && getState () == 11) {
            refreshState ();
        }
    	
    	// setValue goes through the checked path first. The unchecked set with explicit
    	// propagation follows only for enabled elements whose name does not start with "MDT".
    	setValue (null);
    	if (!isDisabled () && !isMdt ()) {
    		setValueUnchecked (null);
        	propagateChange ();
    		getRootElement ().flushChanges ();
    	}
    }
    
    
    
    public boolean allowsNull () {
    	return false;
    }
    
    
    
    
    /**
     * iterable over keys and values, ordered by insertion
     */
    public LinkedHashMap getChildMap () {
        return null;
    }
    
    
    
    public void onValueChanged (Object oldValue, Object newValue) {
    	
    }
    
    
    
    /**
     * @param key
     * @return the child registered under the key
     */
    public ModelNode getChild (Object key) {
        return null;
    }
    
    
    /**
     * getParent() is used without a null check, so this must only be called on an element that has
     * a parent. The same holds for getParentNumeric, getParentDisplay, getParentDate and
     * getParentBoolean.
     */
    public ModelNode findChildInParent (Object key) {
    	return getParent ().getChild (key);
    }
    
    
    public String getName () {
        return name;
    }
    
    
    
    public void setName (String n) {
        name = n;
    }

    
    public String getPath ()
    {
        String path = getName ();
        
        ModelNode tmp = getParent ();

        while (tmp != null) {
        	ModelNode previous = tmp;
        	tmp = tmp.getParent ();

        	// exclude the root element
            if (tmp != null) {
		    	path = previous.getName () + '|' + path;
            }
        }
        
        return path;
    }
    
    
    
    public ModelNode getParent () {
        return parent;
    }
    
    
    
    public void setParent (ModelNode p) {
        parent = p;
    }
    
    
    
    public double getNumericValue () {
        return 0.0;
    }

    
    public double getNumericValueFor (Object gmm) {
    	return 0.0;
    }
    
    
    public double getParentNumeric (Object gmm) {
    	return getParent ().getNumericValueFor (gmm);
    }

    
    public String getParentDisplay (Object gmm) {
    	return getParent ().getDisplayString (gmm);
    }

    
    public String getDisplayString (Object gmm) {
		return null;
    }
    
    
    public DateValue getDateValue () {
        return null;
    }
    
    
    
    public DateValue getParentDate (Object gmm) {
    	return getParent ().getDateFor (gmm);
    }
    
    
    public DateValue getDateFor (Object gmm) {
		return null;
    }
    
    
    
    // for all elements with numeric content
    public boolean isNumeric () {
    	return false;
    }

    
    
    // for all elements passing a state
    public boolean isTrueFor (Object gmm) {
    	return false;
    }

    
    public boolean getParentBoolean (Object gmm) {
    	return getParent ().isTrueFor (gmm);
    }
    

    public void onChildAdded (ModelNode c)
    {
    }



    public void onChildRemoved (ModelNode c)
    {
    }


    
    public FormContext getRootElement ()
    {
    	ModelNode loop = null;
        
        // A FormContext is its own root. Otherwise the parents are walked upward, and null is
        // returned when no FormContext ancestor exists.
        if (this instanceof FormContext) {
            loop = this;
        } else {
            loop = getParent ();
        }
        
        while (loop != null && !(loop instanceof FormContext)) {
            loop = loop.getParent ();
        }
        
        return (FormContext)loop;
    }

    
    
    public void onRootChanged (FormContext sr) {
        
    }
    
    
    public void addChild (DataElement c)
    {
        // Adding an element to itself is ignored. Duplicates of other elements are not checked.
        if (this != c) {
            children.add (c);
        }
    }
    
    
    public void removeChild (DataElement c) {
        children.remove (c);
    }   

    
    
    public boolean isSuspended () {
		return suspended;
	}
    
    
    
	public void setSuspended (boolean suspended) {
		this.suspended = suspended;
	}
	
	
	
	public boolean isCheckable () {
		return false;
	}
	
	
	
	public boolean isRadio () {
		return false;
	}
	
	
	
	public boolean isDefaultSet () {
		return false;
	}
	
	
	
	public void removeChildFrom (ModelNode p, DataElement c) {
		if (p != null) {
			p.onChildRemoved (c);
		}
	}


	public String getHint() {
		return hint;
	}

	public void setHint(String hint) {
		this.hint = hint;
	}

	
	 public int getMaxTextLength()
	    {
	        return maxTextLength;
	    }


	    
	 public void setMaxTextLength(int maxTextLength)
	    {
	        this.maxTextLength = maxTextLength;
	    }
	 
	 
	 public void layoutCell (
		boolean even, 
		ElementInstance ei, int row, int col, DataTable dt) {
	 }
	 
	 
	 
	 public void layoutCellSpan (
		boolean even, 
		ElementInstance ei, int row, int lastCol, int extent, DataTable dt) {
		 // A span is laid out as a single cell at its last column. extent is not used here.
		 layoutCell (even, ei, row, lastCol, dt);
	 }
	 
	 
	 public void onAfterLoad () {
		 
	 }
	 
	 
	 public boolean isMdt () {
		 // for elements that cannot be identified like this, overwrite this method
		 return "MDT".equals (Tools.left (getName (), 3));
	 }
	 
	 
	 public Action[] getActions () {
		 return null;
	 }
	 
	 
	 public boolean isLocked () {
		 return false;
	 }
	 
	 
	 public boolean isVisible () {
		 return true;
	 }
	 
	 
	 public boolean hasHelp () {
		 return false;
	 }
	 
	 
	 public boolean isDisplayOnly () {
		 return false;
	 }
	 
	 
	 public boolean getIsMandatory () {
		 return false;
	 }
	 
	 
	 public String getTextValue () {
		 Object value = getObjectValue ();

		 return ((null == value) ? "" : value.toString ());
	 }
	 
	 
	 public void setTextValue (String v) {
		 
	 }
	 

	 public boolean hasAncestor (ModelNode e) 
	 {
	 	if (e != null) {
	 		ModelNode up = e.getParent ();
	 		// The walk starts at e's parent, so an element is never its own ancestor.
	 		while (up != null && up != this) {
	 			up = up.getParent ();
	 		}
	 		
	 		if (up != null && up == this) {
	 			return true;
	 		}
	 	}
	 	return false;
	 }

	 
	 public void setHidden (boolean hidden) {
		 if (this.hidden != hidden) {
			 this.hidden = hidden;
		 }

		 // Unlike setChanged, this marks only this element and not its ancestors. It does so even
		 // when the hidden value did not change.
		 super.setChanged ();
		 if (countObservers () > 0 && getRootElement () != null) {
			 getRootElement ().registerChanged (this);
		 }

		 if (this instanceof ChildElement) {
			 if (getParent () != null && getParent ().getParent () != null) {
				 ( (DataTable) getParent ().getParent ())
					 .addListener ( (ChildElement) this);
			 }
		 }
		 
	 }

	 
	 public boolean isHidden () {
		return hidden;
	 }


	public ElementAttributes getAttributes () {
		// Created lazily, so this method never returns null.
		if (attributes == null) {
			attributes = new ElementAttributes ();
		}
		return attributes;
	}

}
