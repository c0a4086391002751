/*
 * Base class for one element in a tree of Cells, such as a table column, that holds a value,
 * bit-flag state and a list of dependent elements. Value writes go through setValue, which raises
 * a depth counter shared by all instances. It hands the value to the subclass via acceptsValue,
 * then marks the element changed up the parent chain. Next it flags the dependents in m_list0 that
 * need an update and, for the outermost write only, dispatches a ValueTransaction to the nearest
 * AutosaveListener ancestor. commitPending and reset move the state flags between the bits 2, 4, 8
 * and 16 that the isInserted, isModified, hasPendingChange and isRemovedFlag queries test.
 */
package ch.talterio.jastine.model;

import ch.talterio.jastine.ProgramState;
import ch.talterio.jastine.tableeditor.Message;
import ch.talterio.jastine.tableeditor.editor.layout.HiddenColumns;
import ch.talterio.jastine.transaction.CommitTransaction;
import ch.talterio.jastine.transaction.RefreshTransaction;
import ch.talterio.jastine.transaction.ValueTransaction;
import ch.talterio.jfw.Dialogs;
import ch.talterio.jfw.app.AppContext;
import ch.talterio.jfw.data.date.DateValue;
import ch.talterio.jfw.tools.Tools;
import ch.talterio.jfw.tools.ValueHolder;
import ch.talterio.jfw.transaction.TransactionDispatcher;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Observable;

import javax.swing.Action;

import org.apache.log4j.Logger;

public abstract class ColumnDef extends Observable implements Cell, ColumnProperties {
	
	static final Logger LOG = Logger.getLogger("jastine.model.JstDataElement");

	public final static byte DATATYPE_DATE = 1;     // das Datenelement ist ein Datum
	public final static byte DATATYPE_TEXT = 2;     // das Datenelement ist ein Text
	public final static byte DATATYPE_NUMBER = 3;   // das Datenelement ist eine Zahl
	public final static byte DATATYPE_BOOLEAN = 4;  // das Datenelement ist ein Ja/Nein-Wert

	public final static boolean FLAG_OFF = false;
	public final static boolean FLAG_ON = true;
	public static final int NO_VALUE = -1;

	/** oberes Element in der Hierarchie */
	private Cell m_parent;
	/** Name der Spalte */
	private String m_name;
	/** abhaengige Elemente, die bei Aenderungen mitbenachrichtigt werden */
	public ArrayList m_list0 = new ArrayList();
	/** Wert des Elements */
	public double m_value;
	/** Gibt an, ob das Element aktuell belegt ist */
	private boolean m_busy = false;
	/** Meldung, die beim naechsten Anzeigen als Dialog ausgegeben wird */
	private Message pendingMessage = null;
	/** Anmerkungen zu einem Element */
	private String m_notes = null;
	/** Markierung des Elements */
	private boolean m_flag = false;
	/** Maximal erlaubte Textlaenge in einem Zeichenfeld */
	public int m_maxTextLength = -1;
    /** Container mit zugehoeriger Hilfe-Information */
	private ColumnHelp m_helper;
    /** Beschriftung der Spalte */
	private String m_label;
    private int m_sortOrder = NO_VALUE;
	/** Zustandsflags */
	private int     state;
	/** Verschachtelungstiefe der laufenden setValue-Aufrufe */
    private static int updateDepth = 0;

	/**
	 * The constructors without a state or length pass NO_VALUE on to the full constructor.
	 */
	public ColumnDef(AutosaveListener nicateChildren, Cell p_parent) {
		this(nicateChildren, p_parent, NO_VALUE);
	}
	public ColumnDef(AutosaveListener nicateChildren, Cell p_parent, int state) {
		this(nicateChildren, p_parent, null, DATATYPE_NUMBER, state);
	}
	public ColumnDef(AutosaveListener nicateChildren, Cell p_parent, String p_name) {
		this(nicateChildren, p_parent, p_name, DATATYPE_NUMBER, NO_VALUE);
	}
	public ColumnDef(AutosaveListener nicateChildren, Cell p_parent, String p_name, int state) {
		this (nicateChildren, p_parent, p_name, state, NO_VALUE);
	}
	/**
	 * An empty or null name is replaced by a generated one, and the element registers itself with
	 * its parent right away.
	 */
	public ColumnDef(AutosaveListener nicateChildren, Cell p_parent, String p_name, int state, int length) {
		m_parent = p_parent;
		setMaxTextLength (length);
		if (!Tools.isNotEmpty(p_name)) {
			m_name = Tools.generateName(this);
		} else {
			m_name = p_name;
		}
		if (m_parent != null) {
			p_parent.addChild(this);
		}
        this.state = state;
	}
	/**
	 * Registers with the parent again, e.g. after removeChild detached it or setParent replaced
	 * the parent.
	 */
	public void attach() {
		if (m_parent != null)
		  m_parent.addChild(this);		
	}
	/**
	 * Leaf elements have no child map and do nothing; containers that return one reset each child
	 * recursively.
	 */
	public void resetAll() {
		if (getChildMap() != null)
			for (Iterator it = getChildMap().values().iterator(); it.hasNext();)
		     ((Cell) it.next()).resetAll();
	}
    /**
     * The Observable changed mark is set only when the value really differs, but the field is
     * assigned either way.
     */
    public void setState (int newState) {
    	if (this.state != newState) {
    		setChanged ();
    	}
        this.state = newState;
    }
    public final int getState () {
        return state;
    }
	/**
	 * Returns false without touching the state if the flag is already present; otherwise ORs it
	 * in, e.g. state 4 with flag 2 becomes 6.
	 */
	public boolean addState (int flag) {
		if (Tools.isFlagSet(getState(), flag))
            return false;
        setState (getState() | flag);
        return true;
	}
    /**
     * @param flag flag to remove
     * @return true, if flag was set and could be removed
     */
	public boolean removeState (int flag) {
		if (Tools.isFlagSet(getState(), flag)) {
			// XOR clears the bit here because the check above proved it is set, e.g. state 6 with
			// flag 2 becomes 4.
			setState(getState() ^ flag);
			return true;
		} else {
			return false;
		}
	}
    
    public boolean hasState (int flag) {
        return Tools.isFlagSet(getState(), flag);
    }
    
    /**
     * @return true, if there was a change to commit
     */
    public boolean commitPending() {
		boolean bCommitted = false;
        // The commit transaction is dispatched before the flags are examined, so it goes out even
        // when there is nothing pending and the method returns false.
        CommitTransaction trans = new CommitTransaction (getAutosave());
        trans.setPath(getPath());
        TransactionDispatcher.getInstance().dispatch(trans);
        if (hasPendingChange ()) {
            // Inserted elements swap flag 2 for 4 and update their dependents, e.g. state 10
            // becomes 12; other elements gain flag 2 and lose 4 unless flag 16 is set, e.g. state
            // 12 becomes 10.
            if (isInserted ()) {
                removeState (2);
                addState (4);
                update (null, null);
                notifyChildren();
                ((AutosaveListener) getAutosave()).refresh();
                bCommitted = true;
            } else {
                if (!isRemovedFlag ())
                    removeState (4);
                addState (2);
                notifyChildren();
                ((AutosaveListener) getAutosave()).refresh();
                bCommitted = true;
            }
        }
    	return bCommitted;
	}

	/**
	 * Matches the Observer update signature; both arguments are ignored.
	 */
	public final void update(Observable o, Object arg) {
        propagateChange();
        ((AutosaveListener) getAutosave()).refresh();
	}
    public final void propagateChange() {
		// Starts the propagation with this element itself, whereas notifyChildren starts with its
		// dependents only.
		ArrayList changedObservers = new ArrayList();
		changedObservers.add(this);
		propagate(changedObservers);
	}
	public final void notifyChildren() {
		// Copies the dependents so that propagate can append to the list without changing m_list0.
		propagate(new ArrayList(m_list0));
	}
    public final void afterChange() {
        notifyChildren();
        ((AutosaveListener) getAutosave()).refresh();
        // Called inside setValue the depth is at least 1, so the RefreshTransaction is only
        // dispatched when afterChange is called directly, outside any setValue, and the label flag
        // is off.
        if (updateDepth == 0 && getAutosave() != null && !((AutosaveTableModel) getAutosave()).getLabelFlag()) {
            ((AutosaveTableModel) getAutosave()).setFontNameSerif (true);		        	
    		RefreshTransaction  transaction = new RefreshTransaction (getAutosave());
    		transaction.setPath(this.getPath());
    		TransactionDispatcher.getInstance().dispatch(transaction);
            ((AutosaveTableModel) getAutosave()).setFontNameSerif (false);		        	
        }
    }
    /**
     * Marks all candidates needing an update as changed; the list grows with
     * their dependents, so the whole dependency chain is visited.
     */
    private final void propagate(ArrayList candidates) {
		Object testMe = null;
		// The size is re-read on each pass, so dependents appended during the loop are visited
		// too. An element only passes its flag on when needsUpdate holds, so the walk stops at
		// elements that lack flag 4 or refuse the update.
		for (int i = 0; i < candidates.size(); i++) {
			testMe = candidates.get(i);
			if (((ColumnDef) candidates.get(i)).needsUpdate()) {
				((ColumnDef) testMe).setChanged();
				candidates.addAll(((ColumnDef) candidates.get(i)).m_list0);
			}
		}
    }
	public final boolean isInserted() {
        return hasState (2);
    }
	public final boolean isModified() {
        return hasState (4);
    }
    public final boolean isNotInserted() {
	    return !isInserted();
    }

    public final boolean isNotInsertedFlag() {
	    return !hasState(2);
    }
    public final boolean hasPendingChange() {
        return hasState (8) || isRemovedFlag();
    }
    public final boolean isRemovedFlag() {
        return hasState (16);
    }
	/**
	 * The validators may rewrite the value held by the ValueHolder. A valid new value is set only
	 * if the element is inserted; a valid value equal to the current one just re-marks the element
	 * as changed and counts as success.
	 */
	public final boolean setValueAndTriggerValidated (Object value) {	        
		ValueHolder  helper = new ValueHolder (value);        
		boolean blocuordUpdated = false;        
        if (validate (helper)) {            
        	if (!equalsValue (helper.getValue())) {                
        		blocuordUpdated = setValueAndTrigger (helper.getValue());            
            } else {                
            	// The busy flag is raised only around markChanged, so listeners can tell a
            	// re-marked equal value from a real write.
            	setBusy(true);
                markChanged();	            	
            	setBusy(false);
            	blocuordUpdated = true;            
            }        
        } else if (!valuesEqual (value, helper.getValue())) {
			setValueAndTrigger(helper.getValue());
		}

		return blocuordUpdated;
	}	
	/**
	 * Same flow as setValueAndTriggerValidated, but writes without requiring the inserted flag.
	 */
	public final boolean setValueChecked(Object o) {
		ValueHolder input = new ValueHolder(o);
		boolean success = false;
		if (validate(input)) {
			if (!equalsValue(input.getValue()))
				success = setValue(input.getValue(), false);
			else {                
                setBusy(true);                
                markChanged();                                
                setBusy(false);                
                success = true;
			}                          
		} else if (!valuesEqual (o, input.getValue()))
			setValue(input.getValue(), false);
		return success;
	}
    public final Message getPendingMessage() {
        return pendingMessage;
    }
    /**
     * @return the pending message, which is cleared afterwards
     */
    public final Message takePendingMessage() {
        // Reading clears the message, so each message is shown at most once.
        Message retVal = pendingMessage;
        pendingMessage = null;
        return retVal;
    }
    public final void setPendingMessage (String text) {
        pendingMessage = new Message (text);
    }
	public final void setPendingMessage (Message msg) {
        pendingMessage = msg;
    }
	public final void setPendingMessage (String text, String [] suffixes) {
        pendingMessage = new Message (text, suffixes);
    }
	public void showPendingMessage()	{
		final  Message msg = takePendingMessage();
		if (msg != null) {
			final Object [] params = msg.getParameters ();
			// DateValue parameters are replaced in place by text in the date format with index 2
			// before the dialog is shown.
			if (params != null)			
				for (int i = 0; i < params.length; i ++) {
					if(params[i] instanceof DateValue) {
						params[i] = ProgramState.getInstance().getFormats().getDateFormat(2).format(((DateValue) params[i]).getTime());
					}
				}
			Dialogs.showMessage (AppContext.getMainWindow(), msg.getText(), msg.getParameters());
		}
    }
	public boolean equalsValue(Object param1) {
		return Tools.isEqual(getValue(), param1);
	}
	public boolean valuesEqual(Object param1, Object param2) {
		return Tools.isEqual(param1, param2);
	}
	public boolean checkInput(ValueHolder helper) { 
		return true; 
	}

    public boolean checkRules(ValueHolder helper) { 
        return true; 
    }
	/**
	 * Checks input and rules; an empty string is always valid.
	 */
	public boolean validate (ValueHolder helper) {		
		boolean isValid = true;
		final Object value = helper.getValue();
		// The empty string skips both checks, so clearing a field never fails validation; null
		// values are still checked.
		if (!"".equals(value)) {
			isValid = checkInput(helper);
			if (isValid)
			    isValid = checkRules(helper);			
		}		
		return isValid;	
	}
	abstract public byte getDatatype();

	/**
	 * @return true, wenn eine Aktualisierung noetig ist
	 */
	public final boolean needsUpdate() {		
		// Only elements with flag 4 are candidates, and subclasses can veto through allowsUpdate.
		if (isModified()) {
		    return allowsUpdate();
        }
		return false;
	}
	/**
	 * @return true, if update is allowed
	 */
	public boolean allowsUpdate() {
		return true;
	}
	public void onAutosave() {
        AutosaveListener listener = getAutosave();
		// Does nothing while the autosave listener is inactive.
		if (!listener.isActive()) {return; }		
			propagateChange();
	}
	/**
	 * Made public and extended: the changed mark bubbles up through every ancestor by recursion.
	 * The autosave listener is told only when observers are registered. For a CellValue whose
	 * grandparent exists, that grandparent is treated as an EditorModel and receives the change.
	 */
	public void setChanged() {
		super.setChanged();
        if (getParent() != null) {
            getParent().setChanged();
        }
        if (countObservers() > 0) {
            if (getAutosave() != null)
                getAutosave().observableChanged((Observable) this);
        }
        if (this instanceof CellValue && getParent() != null && getParent().getParent() != null) {	        	
        	((EditorModel) getParent().getParent()).valueChanged((CellValue) this);
        }
	}
	
	public final void clearChanged() {
		super.clearChanged();
	}

    /**
     * @param o value
     * @return true, if changed
     */
	public final boolean setValueIfInserted(Object o) {		
		boolean  updated = false;		
		// The subclass's acceptsValue is called only when flag 2 is set, so on non-inserted
		// elements the value is neither accepted nor marked.
		if (hasState(2) && acceptsValue(o)) {
			setChanged();			
			updated = true;		
        }
        // A transaction is recorded here only for direct calls at depth 0; inside setValue the
        // counter is already raised and setValue records instead.
        if (updateDepth == 0) {
            recordChange(o, false, false);
        }
		return updated;	
    }

    /**
     * @return true, if changed
     */
	public final boolean setValueUnconditional(Object o) {		
		boolean  updated = false;		
		if (acceptsValue(o)) {
			setChanged();			
			updated = true;		
        }
        if (updateDepth == 0) {
            recordChange(o, true, false);
        }
		return updated;	
	}
	public final boolean setValueAndTrigger(Object o) {
		return setValue (o, true);	
	}
	public final void setValueAndTriggerCheckManual(Object o) {
		setValue (o, false);	
	}
	/**
	 * The outer call records one transaction after afterChange, at depth 1. Nested calls made
	 * while it runs see a higher depth and record nothing. A rejected value records nothing
	 * either.
	 */
	public final boolean setValue(Object o, boolean insertedOnly) {
	    boolean  updated = false;
        ++updateDepth;
		try {
		if (insertedOnly) {
			updated = setValueIfInserted(o);
		} else {
			updated = setValueUnconditional(o);
		}
		if (updated) {
			afterChange();
            if (updateDepth == 1) {
                // top level change
                recordChange(o, !insertedOnly, true);
            }
        }
		} finally {
		// The depth must be decremented on every path, so it is restored here even when an
		// exception is thrown.
		--updateDepth;
		}
		return updated;
	}
    
    /**
     * Dispatches a transaction describing the value change; dates are passed as dd.MM.yyyy text.
     */
    private void recordChange(Object o, boolean mustNotExist, boolean allowDeleteChanges) {
		// Nothing is dispatched when the element has no autosave ancestor or the label flag is
		// set.
		if (getAutosave() != null && !((AutosaveTableModel) getAutosave()).getLabelFlag()) {
			((AutosaveTableModel) getAutosave()).setFontNameSerif (true);		        	
			ValueTransaction change = new ValueTransaction(getAutosave());			
			change.setPath(this.getPath());
			change.setMustNotExist(mustNotExist);
			change.setAllowDeleteChanges(allowDeleteChanges);
			// A date given as Date, DateValue or String is normalised to dd.MM.yyyy text, so the
			// transaction always carries a date as this text when parsing succeeds.
			if(getDatatype() == DATATYPE_DATE && o != null)	{
				DateValue date = null;
				if(o instanceof Date)	{
					date = new DateValue();
					date.setTime((Date) o);
				} else if(o instanceof DateValue)	{
					date = (DateValue) o;
				} else {
					date = DateValue.parse((String) o);
				}
				if(date != null)	{	                
					change.setValue(new SimpleDateFormat("dd.MM.yyyy").format(date.getTime())); 		                
				} else {	                
					change.setValue(DateValue.toText((GregorianCalendar) date));     
				} 			
			} else {				
				change.setValue(o);	            
			}         
			TransactionDispatcher.getInstance().dispatch (change);		
			((AutosaveTableModel) getAutosave()).setFontNameSerif (false);		
		}
    }

	/**
	 * Assumes an autosave ancestor exists; the refresh call has no null check.
	 */
	public final boolean markChanged() {
		setChanged();
        getAutosave().refresh();
		return true;	
	}
	public abstract boolean acceptsValue(Object o);
	public void beforeSave() {
		save();
	}
	public void save() {
	}
	public void onRelease() {
	}
	/**
	 * Called when the object is no longer used, to release held resources.
	 */
	public void releaseResources() {
		onRelease();
	}
	/**
	 * The value is cleared while observers are still attached, so the null write is still
	 * notified. Afterwards the element drops its observers and dependents and leaves its parent.
	 */
	public void dispose() {
		setValue(null, FLAG_OFF);		
		deleteObservers();
		releaseResources();
		m_list0.clear();		
		if (getParent() != null)			
        	getParent().removeChild(this);	
    }
	public void reset() {   
        // Commits first only when the state is exactly 11 and a change is pending; any other flag
        // combination skips the commit.
        if (hasPendingChange() && getState() == 11) {
            commitPending();
        }
		// This write only takes effect on inserted elements; non-inserted ones other than columns
		// whose name starts with MDT are cleared unconditionally below.
		setValueAndTrigger (null);
        if (!isInserted() && !isMdtColumn()) {
            setValueUnconditional (null);
            propagateChange();
            ((AutosaveListener) getAutosave()).refresh();
        }
	}
	public boolean isContainer() { return false; }
	public LinkedHashMap getChildMap() { return null; }
	public void handleEvent(final Object source, Object data) {}
	public Cell getChild(Object path) {
		return null;
	}
	public Cell findChild(Object param) {
		return ((Cell) getParent()).getChild(param);
	}
	/**
     * @return m_name
	 */
	public String getName() {
		return m_name;
	}
	/**
     * @param name name
	 */
	public void setName(String name) {
		m_name = name;
	}
	/**
	 * @return path of element built from ancestor names, without the topmost one
	 */
	public String getPath() {
	    // Joins ancestor names with a bar but leaves out the root: for a column C under T under
	    // root R, path starts as C, adding T gives T|C, and R is skipped because it has no parent.
	    String path = getName();
	    Cell cancestor = this.getParent();
	    Cell descendant = null;
	    while (cancestor != null) {
	        descendant = cancestor;
	        cancestor = cancestor.getParent();
	        if (cancestor != null) {
	            path = descendant.getName() + "|" + path;
	        }
        }
	    return path;
	}
	/**
	 * @return m_parent
	 */
	public Cell getParent() {
		return m_parent;
	}
	public void setParent(final Cell parent) {
		m_parent = parent;
	}
	public double getAmount() {
		return 0.0;
	}
	public double amountOf(Object param1) {
		return 0.0;
	}
	public double amountOfParent(Object param1) {
		return getParent().amountOf(param1);
	}
	public String textOfParent (Object param1) {
		return getParent().textOf(param1);
	}
	public String textOf (Object param1) {
		return null;
	}
    public DateValue getDate() {
        return null;
    }
	public DateValue dateOfParent(Object param1) {
		return getParent().dateOf(param1);
	}
	public DateValue dateOf(Object param1) {
		return null;
	}
	public boolean isFixed() {
		return false;
	}
	public boolean isDefined(Object p_path) {
		return false;
	}
	public boolean isDefinedInParent(Object p_path) {
		return getParent().isDefined(p_path);
	}
	public void addChild(final Cell child) {
	}
    public void removeChild(Cell child) {
    }
    /**
     * @return this element or its nearest ancestor that is an AutosaveListener
	 */
	public AutosaveListener getAutosave() {
		Cell p;
		if (this instanceof AutosaveListener)
			p = this;
		else
			p = getParent();
		// Starts at this element itself, so an element that is its own AutosaveListener returns
		// itself; null when no ancestor qualifies.
		while (p != null && !(p instanceof AutosaveListener))
			p = p.getParent();
		return (AutosaveListener) p;
	}
	public void setAutosave(AutosaveListener p_tableModel) {
	}
	public void addColumn (ColumnDef child) {
		// An element cannot depend on itself; duplicates are not filtered, and removeColumn
		// removes only the first occurrence.
		if (this != child)
			m_list0.add(child);
	}
	public void removeColumn (ColumnDef removed) {
		m_list0.remove(removed);
	}

    /**
     * @return busyFlag
     */
	public boolean isBusy() {
		return m_busy;
	}
	public void setBusy(boolean busy) {
		m_busy = busy;
	}
	public boolean isEditable() {
		return false;
	}
	public boolean isHiddenColumn() {
		return false;
	}
	public boolean isSortable() {
		return false;
	}
	public void detachFrom(Cell cell, ColumnDef column) {
		if (cell != null)
			cell.removeColumn(column);
	}
	public String getNote() {
		return m_notes;
	}
	public void setNote (String note) {
		m_notes = note;
	}

    /**
	 * @return maximale Textlaenge
	 */
	public int getMaxTextLength() {
		return m_maxTextLength;
	}
	/**
	 * @param p_length
	 */
	public void setMaxTextLength(int p_length) {
		m_maxTextLength = p_length;
	}

	public void layoutEditor (boolean showTotals, EditorPanel panel, int editorColumn, int colGroup, EditorModel editor) {
	}
	/**
	 * The wider overloads drop their type and hidden-column arguments and delegate down to the
	 * five-argument version, which subclasses override.
	 */
	public void layoutEditor (boolean showTotals, EditorPanel panel, int editorColumn, int colGroup, int type, EditorModel editor) {
	    layoutEditor (showTotals, panel, editorColumn, colGroup, editor);
	}
	public void layoutEditor (boolean showTotals, EditorPanel panel, HiddenColumns hiddenCols, int editorColumn, int colGroup, int type, EditorModel editor) {
	    layoutEditor (showTotals, panel, editorColumn, colGroup, type, editor);
	}
	public void init() {
	}
    public boolean isMdtColumn() {
        // Compares the first three characters of the name, so a name like MDT_X is treated as an
        // MDT column.
        return "MDT".equals(Tools.left(getName(), 3));
    }
    
    public Action[] getActions() {
        return null;
    }
    public boolean isPrintable() {
        return false;
    }
    public boolean isVisibleByDefault() {
        return true;
    }
    public boolean isTotal() {
        return false;
    }
    public boolean isAggregate() {
        return false;
    }
    public boolean getIsMandatory() {
        return false;
    }
	public String getStringValue() {
		// A null value becomes the empty string rather than "null".
		Object o  = this.getObjectValue();
		if(null != o)
			return o.toString();
		else
			return "";
	}
	public void setStringValue(String value) {
	}
	/**
	 * @param aCell
	 * @return true, if this element is an ancestor of aCell
	 */
	public boolean isDescendantOf(Cell aCell) {
		boolean isDescendantOf = false;
		if (aCell != null) {
			// The search starts at aCell's parent, so passing this element itself yields false;
			// true means this is a strict ancestor of aCell.
			Cell current = aCell.getParent();
			while (current != null && current != this) {				
				current = current.getParent();
			}
			if (current != null && current == this)
				isDescendantOf = true;
		}
		return isDescendantOf;
	}
	public void setFlagged (boolean flag) {
		if(m_flag != flag) {
			m_flag = flag;
		}		
		// Unlike setChanged, the mark is not passed on to the parent, although the autosave and
		// editor notifications are the same.
		super.setChanged();
		if (countObservers() > 0) {
			if (getAutosave() != null) {				
				getAutosave().observableChanged((Observable) this);			
			}
		}
		if (this instanceof CellValue && getParent() != null && getParent().getParent() != null) {	        	
			((EditorModel) getParent().getParent()).valueChanged((CellValue) this);	        
		}		
	}
	public boolean isFlagged() 	{
		return m_flag;	
	}
	/**
	 * @return help information of the column, created on first access
	 */
		public ColumnHelp getHelper() {
	    // Created lazily, so the result is never null.
	    if(m_helper == null) {
                m_helper = new ColumnHelp();
        }
        return m_helper;
	}

	/**
	 * @return Returns the m_sortOrder.
	 */
	public int getSortOrder() {
		return m_sortOrder;
	}
	/**
	 * @param sortOrder The m_sortOrder to set.
	 */
	public void setSortOrder(int sortOrder) {
		m_sortOrder = sortOrder;
	}
    public String getLabel() {
    	return m_label;
    }
    public void setLabel(String label) {
    	m_label = label;
    }

}
