package ch.talterio.jastine.pub.gr.nat.resource;

import ch.talterio.jastine.model.ModelField;
import ch.talterio.jastine.model.Context;
import ch.talterio.jastine.model.ModelNode;
import ch.talterio.jfw.types.date.CalendarDate;

/**
 * Zugriffsklasse auf die statischen Elemente des Kontexts.
 */
public class StaticElementAccessor {
	
	/**
	 * Looks up named children of the "StaticElements" group in the context. Missing elements are
	 * only reported on stdout, never thrown.
	 */
	Context store = null;

	public StaticElementAccessor(Context store) {
		this.store = store;
	}	
		
	/**
	 * A missing element yields 0, which callers cannot tell apart from a stored 0. The stored
	 * number is truncated to int.
	 */
	public int getIntField(String elementName) {
		ModelField element = findElement(elementName);
		if (element != null)
			return (int) element.getNumber();
		return 0;
	}
	
	public void setField(String elementName, Object value) {
		ModelField element = findElement(elementName);
		if (element != null) {
			// The false flag is passed through to ModelField.setValue unchanged.
			element.setValue(value, false);
		}
	}
	
	public String getStringField(String elementName) {
		ModelField element = findElement(elementName);
		if (element != null)
			return element.getString();
		return null;
	}
	
	public CalendarDate getTypedField(String elementName) {
		// The cast through Object is unchecked at compile time. A non-TypedElement cell throws
		// ClassCastException here.
		ModelNode element = (ModelNode) (Object) findElement(elementName);
		if (element != null)
			return element.getDate();
		return null;		
	}
	
	/**
	 * Returns null when either the group or the child is missing. A non-ElementGroup or non-ModelField
	 * object throws ClassCastException.
	 */
	public ModelField findElement(String elementName) {
		ModelField element = null;		
		ModelNode staticElements = store.getElement("StaticElements");
		if (staticElements != null) {
			element = (ModelField)staticElements.getChild(elementName);
			if (element == null) {
				System.out.println("Feld "+ elementName +" nicht gefunden");
			}
		}
		else {
			System.out.println("Statische Element nicht gefunden");
		}												
		return element;
	}

	// Other names the master-data panels use for the accessors above.

	public void put(String elementName, Object value) {
		setField(elementName, value);
	}

	public void setString(String elementName, String value) {
		setField(elementName, value);
	}

	public void setNumber(String elementName, Double value) {
		setField(elementName, value);
	}

	public String getString(String elementName) {
		return getStringField(elementName);
	}

	public int getInt(String elementName) {
		return getIntField(elementName);
	}

	/** The stored number; a missing element yields 0. */
	public double getNumber(String elementName) {
		ModelField element = findElement(elementName);
		return element != null ? element.getNumber() : 0;
	}

	/** The date of a date field (other name of getTypedField). */
	public CalendarDate getDate(String elementName) {
		return getTypedField(elementName);
	}
}
