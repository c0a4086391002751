/*
 * Models one node in a tree of observable data elements, each with a parent, a name, a bitmask of
 * state flags, a list of dependants and a pending user message. Setting a value runs validation,
 * then applyValue, which accepts the value through J or updateValue, marks changes through
 * collectChanged and submits a task describing the change through R.C. A change mark climbs the
 * parent chain in setChanged and spreads down the dependant lists in collectChanged. The static
 * level counter is shared by every instance, so nested value changes record a single task. Most
 * refresh steps need Ė to find a root.
 */
package ch.talterio.jastine.E;

import ch.talterio.jastine.K.C_2;
import ch.talterio.jastine.L_2;
import ch.talterio.jfw.JfwApplication;
import ch.talterio.jfw.N.A.A;
import ch.talterio.jfw.P_2;

import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.Observable;

import javax.swing.Action;

import org.apache.log4j.Logger;

public abstract class JstDataElement extends Observable implements K, r
{
    static final Logger LOG = Logger.getLogger("jastine.model.JstDataElement");

    /**
     * DATATYPE_DATE is the only datatype code this class acts on: writeValueChange reformats the
     * values of elements whose getDatatype returns it.
     */
    public static final byte DATATYPE_DATE = 1;
    public static final byte DATATYPE_2 = 2;
    public static final byte DATATYPE_3 = 3;
    public static final byte DATATYPE_4 = 4;

    
    public static final boolean DEFAULT_FALSE = false;
    public static final boolean DEFAULT_TRUE = true;
    
    /**
     * UNSET is the initial sortOrder.
     */
    public static final int UNSET = -1;

    /**
     * Bit set read through Y: 2 is hidden, 4 required, 8 read-only and 16 locked, and locked also
     * counts as read-only. Constructors without flags pass 3, which has the hidden bit set.
     */
    private int flags;
    
    private K parent;
    private String name;
    
    
    /**
     * The constructors that take no length pass -1.
     */
    public int maxTextLength = -1;

    public double numericValue;

    /**
     * Dependants, not the structural children returned by Ĝ: collectChanged walks this list to
     * spread a change, C adds to it and Č clears it.
     */
    public ArrayList children = new ArrayList();

    public JstDataElement( t root, K parent )
    {
        this( root, parent, -1 );
    }

    public JstDataElement( t root, K parent, int maxTextLength )
    {
        this( root, parent, null, 3, maxTextLength );
    }

    public JstDataElement( t root, K parent, String name )
    {
        this( root, parent, name, 3, -1 );
    }

    public JstDataElement( t root, K parent, String name, int flags )
    {
        this( root, parent, name, flags, -1 );
    }

    /**
     * Flags are assigned last, after ϑ has registered the element with its parent, so ϑ sees flags
     * still at 0.
     */
    public JstDataElement( t root, K parent, String name, int flags, int maxTextLength )
    {
        this.parent = parent;
        setMaxTextLength( maxTextLength );
        // without a usable name a generated one is used
        if( ! ch.talterio.jfw.U.C.N( name ) )
        {
            this.name = ch.talterio.jfw.U.C.E( this );
        }
        else
        {
            this.name = name;
        }
        if( this.parent != null )
        {
            parent.ϑ( this );
        }
        this.flags = flags;
    }

    /**
     * Repeats the registration that the constructor already made when a parent was given; whether
     * a second call adds a duplicate depends on the parent's ϑ.
     */
    public void registerWithParent()
    {
        if( parent != null )
        {
            parent.ϑ( this );
        }
    }
    
    /**
     * Forwards Ď to each value of Ĝ; with the null map returned by this class nothing happens, so
     * only subclasses that return a map reach their children.
     */
    public void Ď() 
    { 
        if( Ĝ() != null )
            for( java.util.Iterator allChildren = Ĝ().values().iterator(); allChildren.hasNext(); )
            {
                K childElement = (K)allChildren.next();
                childElement.Ď();
            }
    }
    
    /**
     * setChanged runs only on a real change, and the override of setChanged also marks the parent
     * and notifies the root.
     */
    public void X(int theFlags)    {
      // Before overwriting, check and see if this is even a change...
      if (flags != theFlags)  {
        setChanged();
      }
      
      flags = theFlags;
    }
    
    public final int Ġ()    {
        return flags;
    }
    
    public boolean Z(int flagsToTurnOn)
    {
        // first check if the flags are already on:
        if( ch.talterio.jfw.U.C.A( Ġ(), flagsToTurnOn ) )
        {
            return false;   // nothing changed.
        }
        // OR adds the bits, e.g. flags 3 with 4 gives 7.
        X( Ġ() | flagsToTurnOn );
        return true;
    }

    public boolean W(int flagsToTurnOff)
    {
        // first check if the flags are on:
        if( ch.talterio.jfw.U.C.A( Ġ(), flagsToTurnOff ) )
        {
            // XOR toggles the given bits, so it clears them only when they are set, which the
            // check above is meant to ensure; e.g. 7 with 2 gives 5.
            X( Ġ() ^ flagsToTurnOff );
            return true;
        }
        return false;   // nothing changed.
    }
    
    public boolean Y( int flag )
    {
        return ch.talterio.jfw.U.C.A( Ġ(), flag );
    }

    /**
     * The L task carrying the element path is submitted whatever the flags. Only a read-only
     * element then has its state swapped and gets true: a hidden one loses the hidden bit and
     * gains the required bit, e.g. 10 becomes 12, while a visible one becomes hidden and, unless
     * locked, loses the required bit.
     */
    public boolean handleEdit()
    {
        boolean  created = false;
        ch.talterio.jastine.L.L setUITask = new ch.talterio.jastine.L.L( Ė() );
        setUITask.B( ĉ() );
        ch.talterio.jfw.R.C.司().A( setUITask );
        if( isReadOnly() )
        {
            if( isHidden() )
            {
                W( 2 );
                Z( 4 );
                update( null, null );
                ĕ();
                Ė().ŋ();
                created = true;
            }
            else
            {
                if( ! isLocked() )
                {
                    W( 4 );
                }
                Z( 2 );
                ĕ();
                Ė().ŋ();
                created = true;
            }
        }
        return created;
	}    
    
    
    /**
     * Marks this element and its dependants as changed and refreshes the root.
     */
    public final void update( Observable observed, Object reason )
    {
    	// Ė must find a root here, because ŋ is called on its result without a null check.
    	propagateChange();
    	Ė().ŋ();
    }
    
    public final void propagateChange()
    {
        // The walk starts with this element itself, so unlike ĕ it is marked too when it is
        // required and valid.
        ArrayList allChildren = new ArrayList();
        allChildren.add( this );
        collectChanged( allChildren );
    }

    public final void ĕ()        /* dependants */    {
        // The copy lets collectChanged append to the list without growing this element's own
        // dependants.
        collectChanged( new ArrayList( children ) );
    }

    /**
     * Marks the dependants as changed, refreshes the root and records a change task.
     */
    public final void Ę()    {
        ĕ();
        if( Ė() != null )
            Ė().ŋ();
        // A Q task is created only at level 0, that is outside applyValue; inside it, applyValue
        // records its own task through writeValueChange instead.
        if( level == 0 )
        if( Ė() != null )
        if( ! ((P)Ė()).ş() )
        {
            ((P)Ė()).c( true );

            // No task is made while ş() reports true, and c(true) and c(false) bracket the
            // submission.
            ch.talterio.jastine.L.Q  task = new ch.talterio.jastine.L.Q( Ė() );
            task.F( ĉ () );
            ch.talterio.jfw.R.C.司().A( task );
            ((P)Ė()).c( false );
        }
        
    }

    /**
     * The list grows while it is iterated, so the index loop also visits dependants added on the
     * way. The first element is visited even though the list is copied. An element that already
     * occurs earlier in the list is skipped, so a cycle of required, valid elements ends.
     */
    private final void collectChanged( ArrayList allChildren )
    {
        for( int j=0; j < allChildren.size(); j++ )      
        {         
            JstDataElement element = (JstDataElement)allChildren.get( j );
            // E.g. with A depending on B and B on A, starting from A: A appends B, B appends A,
            // and that second A sits at index 2 while indexOf finds it at 0, so it is skipped.
            if( allChildren.indexOf( element ) == j && element.isRequiredAndValid() )                
            {
            	element.setChanged();                
            	// the dependants of this element are processed as well
            	allChildren.addAll( element.children ); 
            }
        }
    }

 /**************************************************************************
  * isHidden
  * @return boolean
  **************************************************************************
  */
  
	public final boolean isHidden()    {    
		return Y( 2 ); 
	}
	final public boolean isRequired()	{ return Y( 4 ); }
	final public boolean isVisible()	{ return !isHidden(); }
	final public boolean isNotHiddenFlag() { return !Y( 2 ); }
	/**
	 * Locked makes an element read-only even without bit 8.
	 */
	final public boolean isReadOnly() { return Y( 8 ) || isLocked(); }
	final public boolean isLocked() { return Y( 16 ); }
	
	
	/**
	 * The value is wrapped in an F so validators can replace it, and the result is read back
	 * through f.B(). A valid value equal to the current one is not applied again but still marks
	 * the element changed and refreshes the root, with busy set meanwhile, and counts as done. A
	 * rejected value is still applied when validation replaced it, yet the method returns false.
	 */
	public final boolean setValueAndNotify( Object value )
	{
		 ch.talterio.jfw.U.F f = new ch.talterio.jfw.U.F( value );
		 boolean done = false;
		 if( runValidation( f ) )
		 {
			 if( ! isSameAsCurrent( f.B() ) )
			 {
				 done = setValueDirect( f.B() );
			 }
			 else
			 {
				 setBusy( true );
				 markChangedAndRefresh();
				 setBusy( false );
				 done = true;
			 }
		 }
		 else
		 {
			 if( ! valuesEqual( value, f.B() ) )
				 setValueDirect( f.B() );
		 }
		 return done;
	}
	
	/**
	 * Same flow as setValueAndNotify, but the value goes through applyValue with false, that is
	 * through updateValue instead of J.
	 */
	public final boolean setValueSilently( Object value )
	{
		 ch.talterio.jfw.U.F f = new ch.talterio.jfw.U.F( value );
		 boolean done = false;
		 if( runValidation( f ) )
		 {
			 if( ! isSameAsCurrent( f.B() ) )
			 {
				 done = applyValue( f.B(), false);
			 }
			 else
			 {
				 setBusy( true );
				 markChangedAndRefresh();
				 setBusy( false );
				 done = true;
			 }
		 }
		 else
		 {
			 if( ! valuesEqual( value, f.B() ) )
				 applyValue( f.B(), false );
		 }
		 return done;
	}

    
    public boolean isSameAsCurrent( Object value )
    {
        return ch.talterio.jfw.U.C.A( ē(), value );
    }
    
    public boolean valuesEqual( Object v1, Object v2 )
    {
        return ch.talterio.jfw.U.C.A( v1, v2 );
    }

    
    private C_2 message = null;
    /**
     * @return the pending message or null
     */
	public final C_2 getMessage()   {    return message;  }
	
	/**
     * takes the pending message and clears it.
     * @return the pending message or null
     */
	public final C_2 takeMessage()   {    
	    // Reading and clearing in one step makes showMessage display each message once.
	    C_2 msg = message;
	    message = null;
	    return msg;  
	}
	
	public final void setMessage( String text ) { message = new C_2( text ); }
	public final void setMessageInfo( C_2 info ) { message = info; }
	public final void setMessage( String text, String[] args )
	{
		message = new C_2( text, args );
	}

	/**
	 * Shows the pending message of this element and clears it.
	 */	
	public void showMessage()
	{
		C_2 msgi = takeMessage();
        if (msgi != null) {
        	Object[] params = msgi.B();

            if (params != null) {
            	// format date arguments
                for (int i = 0; i < params.length; ++i) {
                    // Arguments of type A are replaced in the array returned by B() with their
                    // text in format A(2) before B() is read again for display.
                    if (params[i] instanceof A) {                             
                        params[i] = L_2.厰().厾().A(2).format(((A)params[i]).getTime());
                    }
                }
            }
            
	        P_2.A( JfwApplication.thisApp.p(),  msgi.A(), msgi.B() );
        }		
	}
	
    public boolean validate( ch.talterio.jfw.U.F m )
    {
		return true;
	}

    public boolean validateExtra( ch.talterio.jfw.U.F m )
    {
		return true;
	}
    
    public boolean runValidation( ch.talterio.jfw.U.F m )
	{
		boolean valid = true;
		// An empty string skips both validators and counts as valid; null does not, since
		// "".equals(null) is false. validateExtra runs only after validate passes.
		if( !"".equals( m.B() ) )
		{   
			valid = validate( m );
			if( valid )
			{
				valid = validateExtra( m );
			}
		}
		return valid;
	}

	public abstract byte getDatatype();        
	
	/**
	 * Only elements with the required bit take part in collectChanged, and only when
	 * isValidForSave agrees.
	 */
	public final boolean isRequiredAndValid()
    {
        boolean valid = false;
        if( ! isRequired() )
        {
            return false;
        }
        else
        {
            valid = isValidForSave();
        }
        return valid;
    }    
    
    public boolean isValidForSave()
    {
        return true;
    }

    public void ğ()
	{
		// propagateChange runs only while the root's ľ() is true; Ė must find a root.
		if( ! Ė().ľ() )
			return;	   
        propagateChange();
	}

	   
    /**
     * Marking also calls setChanged on the parent, so with parents of this class the mark climbs
     * to the top. The root is told only when this element has observers, and a __ element also
     * reports to its grandparent, which must be a G.
     */
    public void setChanged()
    {
        super.setChanged();
        if( ĝ() != null )
        {
          ĝ().setChanged();
        }

		if( countObservers() > 0 )
		if( Ė() != null )
        {
			Ė().A( (Observable) this );
		}
        
        if( this instanceof __ )
            if( ĝ() != null )
                if( ĝ().ĝ() != null )
			    ((G)ĝ().ĝ()).A( (__)this );
        
		
    }

	final public void clearChanged()
	{
	    super.clearChanged();
	}
    
	/**
	 * Shared by all instances: a value set on any element from inside an applyValue call sees a
	 * level above 1 and writes no task of its own.
	 */
	private static int level = 0;    
	
	/**
	 * acceptsValue is asked only while the hidden flag is set; otherwise J reports no change.
	 * Called outside applyValue, it records a task even when nothing changed, with both trigger
	 * flags false.
	 */
	public final boolean J( Object newValue )
	{        
		boolean valueChanged = false;
		if (isHidden())	{        
			if( acceptsValue( newValue ) )	       
			{
				setChanged(); 
				valueChanged = true;
			}
		}
		if( level == 0 )
		{
			writeValueChange( newValue, false, false );
		}
		return valueChanged;
	}
	
	/**
	 * Unlike J, it asks acceptsValue whatever the flags; called outside applyValue it records a
	 * task with selfAsTrigger true and childrenAsTrigger false.
	 */
	public final boolean updateValue( Object newValue )      
	{
		boolean valueChanged = false;
		if( acceptsValue( newValue ) )	    
		{
			setChanged();
			valueChanged = true;
		}
		if( level == 0 )
		{
			writeValueChange( newValue, true, false );
		}
		return valueChanged;
	}
	
	public final boolean setValueDirect( Object newValue )
	{
		return applyValue( newValue, true );
	}
	
	public final void setValueAndTriggerCheckManual( Object value ) 
	{
		applyValue( value, false );
	}
	
	/**
	 * applyValue
	 * applies the new value to this element.
	 * @param newValue Object
	 * @param triggerChildren boolean - if true the value is set through J(), otherwise through updateValue()
	 * @return boolean - true if the value was changed
	 */
	
	public final boolean applyValue( Object newValue,  boolean triggerChildren) 
	{
		// The counter is raised before the value is set, so J and updateValue see a level of at
		// least 1 and skip writeValueChange. Only the completed outer call at level 1 writes the
		// task, once. The decrement runs in a finally block, so a throwing J, updateValue or Ę does
		// not leave the level raised.
		level++;
		boolean valueChanged = false;
		try {
		if( triggerChildren )
	    {
	        valueChanged = J( newValue );
	    }
	    else
	    {
	        valueChanged = updateValue( newValue );
	    }
		if( valueChanged ) 
		{
			Ę();
			// selfAsTrigger is true on the updateValue path and false on the J path;
			// childrenAsTrigger is true for each task written here.
			if( level == 1 )
				writeValueChange( newValue, !triggerChildren, true );
		}
		} finally {
		level --;
		}
		return valueChanged;

	}
	
	/**
	 * Nothing is recorded without a root or while ş() reports true; the c(true) and c(false) calls
	 * bracket the submission.
	 */
	private void writeValueChange( Object value, boolean selfAsTrigger, boolean childrenAsTrigger )
	{
	    if( Ė() != null )
	    {
	        if( ! ((P)Ė()).ş() )
	        {
	            ((P)Ė()).c( true );
	            
	            ch.talterio.jastine.L.A task = new ch.talterio.jastine.L.A( Ė() );
	            task.G( ĉ() );
	            task.A( selfAsTrigger );
	            task.B( childrenAsTrigger );
	    	    // date values are passed on as dd.MM.yyyy
	    	    if( getDatatype() == DATATYPE_DATE && value != null)
	    	    {   
	    	    	ch.talterio.jfw.N.A.A date = null;
	    	    	if (value instanceof Date) {
	    	    		date = new ch.talterio.jfw.N.A.A();
	    	    		date.setTime((Date)value);
	    	    	} else if (value instanceof ch.talterio.jfw.N.A.A) {
	    	    		date = (ch.talterio.jfw.N.A.A)value;
	    	    	} else {
	    	    		// Any value that is neither a Date nor an A must be a String here, or the
	    	    		// cast throws ClassCastException.
	    	    		date = ch.talterio.jfw.N.A.A.A((String)value);
	    	    	}
	    	    	
	    	    	if (date != null) {
	    	    		task.A(new java.text.SimpleDateFormat("dd.MM.yyyy").format(
	    		    			date.getTime()));
	    	    	} else {
	    	    		task.A(ch.talterio.jfw.N.A.A.A((GregorianCalendar)date));
	    	    	}
	    	    }
	    	    else 
	    	    {
	    	    	task.A( value );
	    	    }
	    	    
	            ch.talterio.jfw.R.C.司().A( task );
	            ((P)Ė()).c( false );
	        }
	    }  
        
	}
	
	/**
	 * Marks this element as changed and refreshes the root.
	 * 
	 * @return always true
	 */	
	public final boolean markChangedAndRefresh() 
	{

        // Ė must find a root, as ŋ is called without a null check.
        setChanged();
        Ė().ŋ();
        return true;

    }
	
	public abstract boolean acceptsValue( Object value );
    
	@Override
	public void ę()
	{
		Ē();
	}
    	
	@Override
	public void Ē()
	{		
	}
	
	@Override
	public void ď()
	{

	}
		
	@Override
	public void Ğ()
	{
		ď();
	}

	@Override
	public void Č()
	{
		// The value is cleared while observers are still attached, so they see the reset; the
		// parent is told through ϐ last.
		applyValue( null, false );
		deleteObservers();
		Ğ();
		children.clear();
		
		if( ĝ() != null )
		{
		    ĝ().ϐ( this );
		}
	}

	@Override
	public void ė()
    {
	    // Flags of exactly 11 (bits 1, 2 and 8: hidden and read-only) first run handleEdit, which
	    // turns them into 13, visible and required.
	    if( isReadOnly() && Ġ() == 11 )
	    {
	        handleEdit();
	    }
	    // setValueDirect goes through J, which acts only on hidden elements; a visible element
	    // whose name does not start with MDT is also reset below through updateValue.
	    setValueDirect( null );
        if( ! isHidden() && ! isMdtElement() )
        {
            updateValue( null );
            propagateChange();
            Ė().ŋ();
        }
	}


	@Override
	public boolean Ĕ()
	{
		return false;
	}
	
	@Override
	public LinkedHashMap Ĝ()
	{
		return null;
	}

	@Override
	public void A( Object child, Object newValue )
	{		
	}

	@Override
	public K E( Object key ) 
	{
		return null;
	}
	
	public K M( Object element )
	{
		// Requires a parent and asks it through E.
		return ĝ().E( element );
	}
	
	public String ć()	{	    return name;	}

	public void R( String aName )	{	   name = aName;	}

	/**
	 * Joins names with | from just below the topmost element down to this one, e.g. root R, group
	 * G, field F gives G|F; an element whose parent is the topmost one, or that has no parent,
	 * gives only its own name.
	 */
	public String ĉ()
	{
		final String delimiter = "|";
		String path = ć();
		K element = ĝ();
		while( element != null )
		{
			K tmp = element;
			element = element.ĝ();
			if( element != null )
			{
				// the topmost element is not part of the path
				path = tmp.ć() + delimiter + path;
			}	
		}
		return path;
	}
	
	public K ĝ() 		{	    return parent;	}
	
	public void ϒ( K moved ) {  parent = moved; }

    public double Đ()        {	return 0;	    }

    public double G( Object key ) 	{	    return 0;	}
	
	public double H( Object childKey ) 
	{   // unknown child: offer this service to the parent
		return ĝ().G( childKey );
	}
    
	public String K( Object childKey )
	{   // unknown child: offer this service to the parent
		return ĝ().I( childKey );
	}

	public String I( Object key )  { return null; }

	public A Ě() { return null; }
  
	public A N( Object key )
	{   // unknown child: offer this service to the parent
		return ĝ().D( key );
	}
	
	public A D( Object key )  { return null; }

	public boolean ě()	{ return false; }	

	public boolean F( Object key )	{    return false;   }
	
	/**
	 * Like H, K and N, this requires a parent and asks it through F.
	 */
	public boolean L( Object childKey )	
	{
		return ĝ().F( childKey );
	}
	
	public void ϑ( K newChild ) 	{ }	

	public void ϐ( K newChild )	{ }	
    
    /**
     * Returns this when it is a t, else the nearest t among the ancestors, or null when there is
     * none.
     */
    public t Ė()
	{
		K element = null;
		if( this instanceof t )
		{
			element = this;
		}
		else
		{
			element = ĝ();
		}
		while( element !=null && !(element instanceof t) )
		{
			element = element.ĝ();
		}
		return (t)element;
	}
	
	public void A( t newRoot )  {     }

	/**
	 * adds a node to this elements children 
	 */
	public void C( JstDataElement elem )
	{
		// Self-references are refused, but duplicates are kept; collectChanged visits a repeated
		// element once.
		if(this != elem)
			children.add( elem );
	}
	
	/**
	 * Removes a node from this elements children 
	 */
	public void D( JstDataElement elem )
	{
		children.remove( elem );
	}

	/**
	 * busy is set only around markChangedAndRefresh in the two setValue methods.
	 */
	public boolean isBusy(){return this.busy;}
	public void setBusy(boolean busy){this.busy = busy;}
	
	private boolean busy = false;
	

	public boolean đ() {
		return false;
	}	

	public boolean č() {
		return false;
	}	

	public boolean ċ() {
		return false;
	}	
	
	/**
	 * detaches the item from its parent without triggering resetValue and releasing
	 * 
	 * @param parent
	 * @param child
	 */
	public void detachChild(K parent, JstDataElement child){
		
		if(parent != null){
			parent.D(child);
		}		
	}

	
	private String hint = null;

	public String getHint()
	{
		return hint;
	}

	
	public void setHint( String theHint )
	{
		hint = theHint;
	}


	public int getMaxTextLength() { return maxTextLength; }

	public void setMaxTextLength( int maxTextLength )
	{
		this.maxTextLength = maxTextLength;
	}	
	
	public void addToView( boolean dummyParam, s theTable, int rowSelector, int startColumn, G currentTree )
	{

	}

	/**
	 * Each overload ends in the empty five-argument version; the inspector and maxLevels arguments
	 * are dropped on the way.
	 */
	public void addToView( boolean dummyParam, s theTable, int rowSelector, int startColumn, int theMaxLevels, G currentTree ) 
	{
	    addToView( dummyParam, theTable, rowSelector, startColumn, currentTree );
	}
	
	public void addToView( boolean dummyParam, s theTable, 
	                       ch.talterio.jastine.K.D.A.__ elementInspector, int rowSelector, int startColumn, int theMaxLevels, 
	                       G currentTree ) 
	{
	    addToView( dummyParam, theTable, rowSelector, startColumn, theMaxLevels, currentTree );
	}
	
	public void initialize()
	{

	}


	/**
	 * Returns true if the element name starts with "MDT"
	 */
	public boolean isMdtElement()
	{
		return "MDT".equals( ch.talterio.jfw.U.C.B( ć(), 3 ) );
	}

	public Action[] getActions(){
		return null;
	}

	public boolean isSelectable()
    {
        return false;
    }	
    	 
	public boolean isDefaultEnabled()
    {
        return true;
    }
		
	public boolean isSearchable(){return false;};
	public boolean isFilterable(){return false;};
	
    /** for supporting mandatory declarations in property renderer*/
    public boolean getIsMandatory()
    {	
    	return false;
    }
    
    /**
     * returns the element value in string representation
     */
    public String Ċ()
    {
        // A null value gives an empty string.
        Object value = getObjectValue();
                
        if ( null == value )
        {
            return "";
        }
        
        return value.toString();
    }
    
	public void S( String text )
	{
	}
    
    
    /**
     * returns true if this element is an ancestor of the given element
     */
    public boolean ώ( K newParent ) {
        // The walk starts at newParent's parent, so passing this element itself returns false.
        if (newParent != null) {
            K checker = newParent.ĝ();
            while (checker != null && checker != this) {
                checker = checker.ĝ();
            }
            if (checker != null && checker == this) {
                return true;
            }
        }
        return false;
    }
	   
	public void setDirtyFlag( boolean newDirtyFlag )
	{
		if( dirty != newDirtyFlag )
		{
			dirty = newDirtyFlag;
		}
		// super.setChanged is used, so unlike setChanged the parent is not marked; the root and
		// grandparent are notified as in setChanged even when the flag did not change.
		super.setChanged();
		if( countObservers() > 0 )
		if( Ė() != null )
        {
			Ė().A( (Observable) this );
		}
        
        if( this instanceof __ )
        if( ĝ() != null )
        if( ĝ().ĝ() != null )
		    ((G)ĝ().ĝ()).A( (__)this );

	}
	
	public boolean isDirty()
	{
		return dirty;
	}

	public p getExtraInfo()
	{
		// The extra info object is created on first access and reused afterwards.
		if (extraInfo == null)
		{
			extraInfo = new p();
		}

		return extraInfo;
	}

	public int W(){	return sortOrder;};
	public void F(int sortOrder){this.sortOrder = sortOrder;};
	
	public String X(){	return tag;};
	public void B(String tag){this.tag = tag;};

	private boolean dirty = false;

	private p extraInfo;

	private int sortOrder = UNSET;
	private String tag;

}
