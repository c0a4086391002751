/*
 * Base class for nodes of a tree-shaped data model: each element knows its parent, keeps a list of
 * child elements, carries a bit field of state flags, and extends Observable so that views can
 * watch it. Values enter through setValueFromUser or setValueFromCode, which validate them and
 * then pass them through applyValue to the subclass's assignValue. A change marks the element and
 * its unsaved descendants as changed, refreshes the model via Ō() and posts value-change events to
 * the dispatcher. A static depth counter, shared by every instance, makes sure that only the
 * outermost assignment posts the follow-up event.
 */
package ch.talterio.jastine.E;

import ch.talterio.jastine.K.C_2;
import ch.talterio.jastine.L_2;
import ch.talterio.jfw.JfwApplication;
import ch.talterio.jfw.N.A.A;
import ch.talterio.jfw.P_2;
import ch.talterio.jfw.U.C;
import ch.talterio.jfw.U.F;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Observable;

import javax.swing.Action;

import org.apache.log4j.Logger;

/**
 * Subclasses supply getDatatype and assignValue; the remaining hooks return neutral defaults such
 * as null, false or 0 until overridden.
 */
public abstract class JstDataElement extends Observable implements K, r {
	final static Logger LOG = Logger.getLogger("jastine.model.JstDataElement");
	public static final byte TYPE_1 = 1;
	public static final byte TYPE_2 = 2;
	public static final byte TYPE_3 = 3;
	public static final byte TYPE_4 = 4;
	public static final boolean FLAG_FALSE = false;
	public static final boolean FLAG_TRUE = true;
	public static final int NOT_SET = -1;
	/**
	 * Bit field read through hasFlag: bit 2 by isModified, 4 by isUnsaved, 8 and 16 by isReadOnly,
	 * and 16 alone by isHidden; constructors given no flags use 3.
	 */
	private int flags;
	public int maxTextLength = -1;
	public double numericValue;
	private K parent;
	private String name;
	/**
	 * Direct children walked by propagateChange and notifyChildren; entries are cast to
	 * JstDataElement there, so only such elements may be stored here.
	 */
	public ArrayList children = new ArrayList();
	private boolean updating = false;
	/**
	 * Pending message, consumed and cleared by takeMessage and showMessage.
	 */
	private C_2 message = null;
	private String description = null;
	private boolean marked = false;
	private p helper;
	private int order = NOT_SET;
	private String code;
	// nesting depth of running value assignments
	private static int depth = 0;

	public JstDataElement( t model, K parent) {
		this( model, parent, NOT_SET);
	}

	/**
	 * Uses flag value 3 and no name, so the general constructor derives a name.
	 */
	public JstDataElement( t model, K parent, int maxLength) {
		this( model, parent, null, 3, maxLength);
	}

	public JstDataElement( t model, K parent, String name) {
		this( model, parent, name, 3, NOT_SET);
	}

	public JstDataElement( t model, K parent, String name, int flags) {
		this( model, parent, name, flags, NOT_SET);
	}

	/**
	 * Registers with the parent through parent.addChild before the flags are stored, so getFlags
	 * still returns 0 during that call.
	 */
	public JstDataElement( t model, K parent, String name, int flags, int maxLength) {
		this.parent = parent;
		setMaxTextLength( maxLength);

		// When C.N rejects the given name, C.E(this) supplies one instead.
		if( !C.N( name)) {
			this.name = C.E( this);
		} else {
			this.name = name;
		}

		if( this.parent != null) {
			parent.addChild( this);
		}

		this.flags = flags;

	}

	/**
	 * Registers this element with its parent again; the base addChild does nothing, so the effect
	 * depends on the parent's class.
	 */
	public void reattach() {
		if( parent != null) {
			parent.addChild( this);
		}

	}

	/**
	 * Recurses depth-first through getChildMap, which is null in the base class, so a plain
	 * element does nothing.
	 */
	public void refreshAll() {
		if( getChildMap() != null) {
			for( Iterator i = getChildMap().values().iterator(); i.hasNext();) {
				K next = (K) i.next();
				next.refreshAll();
			}

		}

	}

	/**
	 * Marks the observable as changed only when the bits actually differ, but assigns either way.
	 */
	public void setFlags( int i) {
		if( flags != i) {
			setChanged();
		}

		flags = i;
	}

	public final int getFlags() {
		return flags;
	}

	/**
	 * Returns false without touching the flags when C.A already reports the bits present;
	 * otherwise ORs them in, so 3 with 4 gives 7.
	 */
	public boolean addFlag( int addFlags) {
		if( C.A( getFlags(), addFlags)) {
			return false;
		}

		setFlags( getFlags() | addFlags);
		return true;
	}

	/**
	 * XOR flips the given bits only after C.A reports them present, so 7 with 2 gives 5; otherwise
	 * it returns false.
	 */
	public boolean removeFlag( int dropFlags) {
		if( C.A( getFlags(), dropFlags)) {
			setFlags( getFlags() ^ dropFlags);
			return true;
		}

		return false;
	}

	public boolean hasFlag( int flags) {
		return C.A( getFlags(), flags);
	}

	/**
	 * Always posts a dispatcher event for this path first; the flags change only on a read-only
	 * element. A modified one moves from bit 2 to bit 4 and notifies itself and its children; an
	 * unmodified one gains bit 2 and loses bit 4 unless hidden. Returns true exactly when the
	 * element was read-only.
	 */
	public boolean commitPending() {
		boolean ret = false;
		ch.talterio.jastine.L.L dft = new ch.talterio.jastine.L.L( getModel());
		dft.B( getPath());
		ch.talterio.jfw.R.C.偅().A( dft);
		if( isReadOnly()) {
			if( isModified()) {
				removeFlag( 2);
				addFlag( 4);
				update( null, null);
				notifyChildren();
				getModel().Ō();
				ret = true;
			} else {
				if( !isHidden()) {
					removeFlag( 4);
				}

				addFlag( 2);
				notifyChildren();
				getModel().Ō();
				ret = true;
			}
		}

		return ret;
	}

	/**
	 * Subclasses must not override this method
	 * 
	 * @param o1
	 * @param o2
	 */
	public final void update( Observable o1, Object o2) {
		// Ignores both arguments: any notification marks this element and its unsaved descendants
		// as changed, then refreshes the model.
		propagateChangeSelf();
		getModel().Ō();
	}

	/**
	 * Subclasses must not override this method
	 */
	public final void propagateChangeSelf() {
		ArrayList elements = new ArrayList();
		elements.add( this);
		propagateChange( elements);
	}

	/**
	 * Subclasses must not override this method
	 */
	public final void notifyChildren() {
		// Copies the children because propagateChange appends to the list it is given.
		propagateChange( new ArrayList( children));
	}

	/**
	 * Subclasses must not override this method
	 */
	public final void finishChange() {
		notifyChildren();
		if( getModel() != null)
			getModel().Ō();
		// Posts the completion event only at depth 0, meaning finishChange was called outside
		// applyValue, and only while Š() is false; b(true) and b(false) bracket the dispatch.
		if( depth == 0 && getModel() != null && !( (P) getModel()).Š()) {
			((P) getModel()).b( true);
			ch.talterio.jastine.L.Q dft = new ch.talterio.jastine.L.Q( getModel());
			dft.F( getPath());
			ch.talterio.jfw.R.C.偅().A( dft);
			((P) getModel()).b( false);
		}
	}

	/**
	 * Breadth-first walk that grows the list while iterating it. Only elements for which
	 * isAffectingSave holds are marked changed and have their children appended. Starting from [a]
	 * with a unsaved, a is marked and its children b and c are appended; if b is not unsaved, it
	 * is skipped and its children never enter the list.
	 */
	private final void propagateChange( ArrayList elements) {
		JstDataElement toNotify = null;
		for( int i = 0; i < elements.size(); i++) {
			toNotify = (JstDataElement) elements.get( i);
			// The indexOf check skips an element at any index after its first, so an element
			// reached twice is handled once.
			if( elements.indexOf( toNotify) == i && toNotify.isAffectingSave()) {
				toNotify.setChanged();
				elements.addAll( ( (JstDataElement) elements.get( i)).children);
			}
		}

	}

	public final boolean isModified() {
		return hasFlag( 2);
	}

	public final boolean isUnsaved() {
		return hasFlag( 4);
	}

	public final boolean isUnmodified() {
		return !isModified();
	}

	public final boolean isNotModified() {
		return !hasFlag( 2);
	}

	/**
	 * Hidden elements count as read-only even without bit 8.
	 */
	public final boolean isReadOnly() {
		return hasFlag( 8) || isHidden();
	}

	public final boolean isHidden() {
		return hasFlag( 16);
	}

	/**
	 * When isSameValue reports valid input as unchanged, it is not reassigned, but the element is
	 * still marked changed and refreshed with the updating flag raised around it, and true is
	 * returned. Invalid input returns false; if input.B() differs from the raw value, that value
	 * is still applied through the user path.
	 */
	public final boolean setValueFromUser( Object value) {
		F input = new F( value);
		boolean ret = false;
		if( validateInput( input)) {
			if( !isSameValue( input.B())) {
				ret = applyUserValue( input.B());
			} else {
				setUpdating( true);
				markChangedAndRefresh();
				setUpdating( false);
				ret = true;
			}
		} else {
			if( !isEqual( value, input.B())) {
				applyUserValue( input.B());
			}
		}

		return ret;
	}

	/**
	 * Same flow as setValueFromUser, but it assigns through the code path, which does not require
	 * bit 2.
	 */
	public final boolean setValueFromCode( Object value) {
		F input = new F( value);
		boolean ret = false;
		if( validateInput( input)) {
			if( !isSameValue( input.B())) {
				ret = applyValue( input.B(), false);
			} else {
				setUpdating( true);
				markChangedAndRefresh();
				setUpdating( false);
				ret = true;
			}
		} else {
			if( !isEqual( value, input.B())) {
				applyValue( input.B(), false);
			}
		}

		return ret;
	}

	public final C_2 getMessage() {
		return message;
	}

	/**
	 * Returns the pending message and clears it, so each message is shown at most once.
	 */
	public final C_2 takeMessage() {
		C_2 m = message;
		message = null;
		return m;
	}

	public final void setMessage( String key) {
		message = new C_2( key);
	}

	public final void setMessage( C_2 aMessage) {
		message = aMessage;
	}

	public final void setMessage( String key, String[] parameters) {
		message = new C_2( key, parameters);
	}

	/**
	 * Replaces entries of type A in the parameter array with formatted strings before handing the
	 * key and parameters to P_2.A; nothing happens when no message is pending.
	 */
	public void showMessage() {
		C_2 msg = takeMessage();
		if( msg != null) {
			Object entries[] = msg.B();
			if( entries != null) {
				for( int i = 0; i < entries.length; i++) {
					if( entries[ i] instanceof A) {
						entries[ i] = L_2.俾().倌().A( 2).format( ( (A) entries[ i]).getTime());
					}
				}

			}

			P_2.A( JfwApplication.thisApp.p(), msg.A(), msg.B());
		}
	}

	public boolean isSameValue( Object value) {
		return C.A( Ĕ(), value);
	}

	public boolean isEqual( Object value1, Object value2) {
		return C.A( value1, value2);
	}

	public boolean checkInput( F input) {
		return true;
	}

	public boolean checkFormat( F input) {
		return true;
	}

	/**
	 * When input.B() equals the empty string, all checks are skipped and true is returned;
	 * otherwise checkInput must pass before checkFormat runs. A null B() is not empty, so it is
	 * checked.
	 */
	public boolean validateInput( F input) {
		boolean ret = true;
		if( !"".equals( input.B())) {
			ret = checkInput( input);
			if( ret) {
				ret = checkFormat( input);
			}

		}

		return ret;
	}

	public abstract byte getDatatype();

	/**
	 * True only when bit 4 is set and canBeSaved agrees; this decides which elements
	 * propagateChange marks and descends into.
	 */
	public final boolean isAffectingSave() {
		if( isUnsaved()) {
			return canBeSaved();
		}

		return false;
	}

	public boolean canBeSaved() {
		return true;
	}

	/**
	 * Does nothing unless the model's Ŀ() returns true.
	 */
	public void refreshIfAllowed() {

		if( !getModel().Ŀ()) {
			return;
		}

		propagateChangeSelf();

	}

	/**
	 * Besides setting the Observable flag, this climbs the parent chain through each parent's
	 * setChanged and reports this element to the model when it has observers. Elements of type __
	 * are also reported to the grandparent, cast to G; direct children of the root have no
	 * grandparent and skip that step.
	 */
	public void setChanged() {
		super.setChanged();
		if( getParent() != null) {
			getParent().setChanged();
		}

		if( countObservers() > 0 && getModel() != null) {
			getModel().A( (Observable) this);
		}

		if( this instanceof __) {
			// not for the root object
			if( getParent() != null && getParent().getParent() != null) {
				((G) getParent().getParent()).A( (__) this);
			}

		}

	}

	public final void clearChanged() {
		super.clearChanged();
	}

	/**
	 * User path: the value is assigned only while bit 2 is set; otherwise assignValue is never
	 * called and false is returned. At depth 0, meaning a direct call rather than one from
	 * applyValue, it posts an event marked not-from-code and not-follow-up whether or not anything
	 * changed.
	 */
	public final boolean assignIfModified( Object value) {
		boolean ret;
		if( isModified() && assignValue( value)) {
			setChanged();
			ret = true;
		} else {
			ret = false;
		}

		if( depth == 0) {
			publishValueChange( value, false, false);
		}

		return ret;
	}

	/**
	 * Code path: assigns without checking flags. At depth 0 it posts an event marked from-code and
	 * not-follow-up, even when nothing changed.
	 */
	public final boolean setIfChanged( Object value) {
		boolean ret;
		if( assignValue( value)) {
			setChanged();
			ret = true;
		} else {
			ret = false;
		}

		if( depth == 0) {
			publishValueChange( value, true, false);
		}

		return ret;
	}

	public final boolean applyUserValue( Object value) {
		return applyValue( value, true);
	}

	/**
	 * The result of applyValue is dropped.
	 */
	public final void setValueAndTriggerCheckManual( Object value) {
		applyValue( value, false);
	}

	/**
	 * Raises depth so that the nested assignment posts no event of its own; on a change it runs
	 * finishChange and, only at depth 1, posts a follow-up event. A top-level applyValue(v, false)
	 * posts one event, from code and follow-up; the same call nested in another applyValue posts
	 * none. The finally block restores depth even when assignValue throws.
	 */
	public final boolean applyValue( Object value, boolean userPath) {
		depth++;
		boolean changed;
		try {
		if( userPath) {
			changed = assignIfModified( value);
		} else {
			changed = setIfChanged( value);
		}

		if( changed) {
			finishChange();
			if( depth == 1) {
				publishValueChange( value, !userPath, true);
			}
		}

		} finally {
		depth--;
		}
		return changed;
	}

	// sends the new value to the dispatcher; date values are sent formatted
	private void publishValueChange( Object value, boolean codePath, boolean followUp) {
		// Skips the dispatch when there is no model or when Š() is true; b(true) and b(false)
		// bracket it.
		if( getModel() != null && !( (P) getModel()).Š()) {
			((P) getModel()).b( true);
			ch.talterio.jastine.L.A evt = new ch.talterio.jastine.L.A( getModel());
			evt.G( getPath());
			evt.A( codePath);
			evt.B( followUp);
			// For TYPE_1 values, a Date is wrapped in a new A, an A is used as is, and anything
			// else is cast to String and passed to A.A; a non-null result is sent in the
			// day.month.four-digit-year pattern.
			if( getDatatype() == TYPE_1 && value != null) {
				A date;
				if( value instanceof Date) {
					date = new A();
					date.setTime( (Date) value);
				} else if( value instanceof A) {
					date = (A) value;
				} else {
					date = A.A( (String) value);
				}

				if( date != null) {
					evt.A( new SimpleDateFormat( "dd.MM.yyyy").format( date.getTime()));
				} else {
					evt.A( A.A( (GregorianCalendar) date));
				}
			} else {
				evt.A( value);
			}

			ch.talterio.jfw.R.C.偅().A( evt);
			((P) getModel()).b( false);
		}
	}

	public final boolean markChangedAndRefresh() {
		setChanged();
		getModel().Ō();
		return true;
	}

	/**
	 * @return true if the value was changed
	 */
	public abstract boolean assignValue( Object userValue);

	public void initialize() {
		onInitialize();
	}

	public void onInitialize() {

	}

	public void onRelease() {

	}

	public void releaseResources() {
		onRelease();
	}

	/**
	 * Clears the value first, while the element is still attached so that getModel and getPath
	 * still resolve. It then drops observers, releases resources, forgets its children and
	 * detaches from the parent.
	 */
	public void destroy() {
		applyValue( null, false);
		deleteObservers();
		releaseResources();
		children.clear();
		if( getParent() != null) {
			getParent().removeChild( this);
		}

	}

	/**
	 * Flags exactly equal to 11 means bits 8, 2 and 1 and no others; only then does commitPending
	 * run first. After the user-path reset, an element that is not modified and whose name is not
	 * an MDT one is cleared again through the code path and propagated.
	 */
	public void resetValue() {
		if( isReadOnly() && getFlags() == 11) {
			commitPending();
		}

		applyUserValue( null);

		if( !isModified() && !isMdtElement()) {
			setIfChanged( null);
			propagateChangeSelf();
			getModel().Ō();
		}

	}

	public boolean hasPendingChange() {
		return false;
	}

	public LinkedHashMap getChildMap() {
		return null;
	}

	public void onValueChanged( Object newValue, Object oldValue) {

	}

	public K getChild( Object key) {
		return null;
	}

	/**
	 * Requires a parent; on an element without a parent this throws NullPointerException.
	 */
	public K getSibling( Object key) {
		return getParent().getChild( key);
	}

	public String getName() {
		return name;
	}

	public void setName( String name) {
		this.name = name;
	}

	/**
	 * Returns a string containing the path of the current element within the
	 * tree
	 */
	public String getPath() {
		String ret = getName();
		K next = getParent();
		K parent;
		// Prepends the name of every ancestor except the topmost, so the root's name never
		// appears. For root R > group g > element e: the path starts as "e", adds g because g
		// still has a parent, then stops at R, giving "g|e".
		while( next != null) {
			parent = next;
			next = next.getParent();
			if( next != null) {
				ret = parent.getName() + "|" + ret;
			}

		}

		return ret;
	}

	public K getParent() {
		return parent;
	}

	public void setParent( K aParent) {
		parent = aParent;
	}

	public double getNumber() {
		return 0;
	}

	public double computeNumber( Object source) {
		return 0;
	}

	/**
	 * These ...ViaParent methods forward to the parent's counterpart and therefore require a
	 * parent.
	 */
	public double computeNumberViaParent( Object source) {
		return getParent().computeNumber( source);
	}

	public String computeStringViaParent( Object source) {
		return getParent().computeString( source);
	}

	public String computeString( Object source) {
		return null;
	}

	public A getDateValue() {
		return null;
	}

	public A computeDateViaParent( Object source) {
		return getParent().computeDate( source);
	}

	public A computeDate( Object source) {
		return null;
	}

	public boolean hasValue() {
		return false;
	}

	public boolean checkCondition( Object source) {
		return false;
	}

	public boolean checkConditionViaParent( Object source) {
		return getParent().checkCondition( source);
	}

	public void addChild( K child) {
	}

	public void removeChild( K child) {
	}

	/**
	 * Returns this element when it is itself a t, otherwise the nearest t among its ancestors, or
	 * null when there is none.
	 */
	public t getModel() {
		K ret = null;
		if( this instanceof t) {
			ret = this;
		} else {
			ret = getParent();
		}

		while( ret != null && !( ret instanceof t)) {
			ret = ret.getParent();
		}

		return (t) ret;
	}

	public void attachModel( t m) {
	}

	/**
	 * Refuses to make an element its own child.
	 */
	public void addElement( JstDataElement newElement) {
		if( this != newElement) {
			children.add( newElement);
		}

	}

	public void removeElement( JstDataElement newElement) {
		children.remove( newElement);
	}

	public boolean isUpdating() {
		return updating;
	}

	public void setUpdating( boolean b) {
		updating = b;
	}

	public boolean isLocked() {
		return false;
	}

	public boolean isSelectable() {
		return false;
	}

	public boolean isEmpty() {
		return false;
	}

	public void removeFrom( K source, JstDataElement newElement) {
		if( source != null)
			source.removeElement( newElement);
	}

	public String getDescription() {
		return description;
	}

	public void setDescription( String description) {
		this.description = description;
	}

	public int getMaxTextLength() {
		return maxTextLength;
	}

	public void setMaxTextLength( int maxTextLength) {
		this.maxTextLength = maxTextLength;
	}

	public void layout( boolean layoutChanged, s container, int x, int y, G g) {
	}

	public void layout( boolean layoutChanged, s container, int x, int y, int width, G g) {
		layout( layoutChanged, container, x, y, g);
	}

	public void layout( boolean layoutChanged, s container, ch.talterio.jastine.K.D.A.__ mainContainer, int x, int y,
			int width, G g) {
		layout( layoutChanged, container, x, y, width, g);
	}

	public void prepare() {
	}

	/**
	 * True when C.B(name, 3) yields "MDT".
	 */
	public boolean isMdtElement() {
		return "MDT".equals( C.B( getName(), 3));
	}

	public Action[] getActions() {
		return null;
	}

	public boolean hasHelp() {
		return false;
	}

	public boolean isAvailable() {
		return true;
	}

	public boolean isSearchable() {
		return false;
	}

	public boolean isExpandable() {
		return false;
	}

	public boolean getIsMandatory() {
		return false;
	}

	/**
	 * A null value becomes the empty string.
	 */
	public String getValueAsString() {
		Object o = getObjectValue();
		return null == o ? "" : o.toString();
	}

	public void setValueText( String s) {
	};

	/**
	 * Walks up from the child's parent, so an element is not its own ancestor; a null child yields
	 * false.
	 */
	public boolean isAncestorOf( K child) {
		if( child != null) {
			K tmp = child.getParent(); // tmp may be null
			while( tmp != null && tmp != this) {
				tmp = tmp.getParent();
			}

			if( tmp != null && tmp == this) {
				return true;
			}

		}

		return false;
	}

	/**
	 * Unlike setChanged, this marks only this element, even when the flag did not change, and does
	 * not climb through the parents before notifying the model and the grandparent.
	 */
	public void setMarked( boolean marked) {
		if( this.marked != marked) {
			this.marked = marked;
		}

		super.setChanged();
		if( countObservers() > 0 && getModel() != null) {
			getModel().A( (Observable) this);
		}

		if( this instanceof __) {
			// not for the root object
			if( getParent() != null && getParent().getParent() != null) {
				((G) getParent().getParent()).A( (__) this);
			}

		}

	}

	public boolean isMarked() {
		return marked;
	}

	/**
	 * Creates the helper on first request and reuses it afterwards.
	 */
	public p getHelper() {
		if( helper == null) {
			helper = new p();
		}

		return helper;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder( int order) {
		this.order = order;
	}

	public String getCode() {
		return code;
	}

	public void setCode( String code) {
		this.code = code;
	}

}
