package ch.talterio.jastine.element;

import java.util.Map;

/**
 * An element of the tax model as program 002 reads it: a node with a name, a parent and child
 * elements (a group such as StaticElements, a table, a row) that may hold a value (a field such
 * as MDT_NArt). Implemented over the framework's model elements.
 */
public interface ContainerElement {

	String getName();

	ContainerElement getParent();

	/** The child element with the name, or null. */
	ContainerElement getChild(String name);

	/** Same as {@link #getChild(String)}; a name "A|B" goes down through A to B. */
	ContainerElement getElement(String name);

	/** The element with the name here or further up the tree, or null. */
	ContainerElement findChild(String name);

	/** The child elements by name (in their order). */
	Map getChildren();

	/** Position of the element among its parent's children (rows: the row number). */
	int getIndex();

	/** Same as {@link #getChild(String)} (the presets' name). */
	ContainerElement getField(String name);

	/** Same as {@link #getChild(String)} (the data model's name for its groups). */
	ContainerElement getGroup(String name);

	Object getObjectValue();

	/** Same as {@link #getStringValue()}. */
	String getString();

	/** Same as {@link #getDoubleValue()}. */
	double getNumber();

	String getStringValue();

	double getDoubleValue();

	long getLongValue();

	ch.talterio.jfw.types.date.DateValue getDate();

	/**
	 * getDate returns a types.date DateValue, a different type from the data.date DateValue taken
	 * here.
	 */
	void setDate(ch.talterio.jfw.data.date.DateValue date);

	/** Sets the date of the child field with the name. */
	void setDate(String name, ch.talterio.jfw.data.date.DateValue date);

	void setBooleanValue(boolean value);

	void setDoubleValue(double value);

	void setValue(Object value);

	/** Marks the element (and its model) as changed. */
	void setChanged();
	// ------------------------------------------------------------------ other names (part 003)

	/** The value as text (same as {@link #getString()}). */
	default String getText() {
		// These defaults only forward, so implementations change behaviour by overriding the base
		// method, not the alias.
		return getString();
	}

	/** The value as number (same as {@link #getNumber()}). */
	default double asDouble() {
		return getNumber();
	}

	/** The date of the named child element, or null when there is none. */
	default ch.talterio.jfw.types.date.DateValue getDateValue(String name) {
		// A missing child gives null rather than an exception.
		ContainerElement e = getElement(name);
		return e == null ? null : e.getDate();
	}

	/** Sets the date of the named child element (same as {@link #setDate(String, ch.talterio.jfw.data.date.DateValue)}). */
	default void setDateValue(String name, ch.talterio.jfw.data.date.DateValue date) {
		setDate(name, date);
	}

	/** Part 003: sets the value of the child element of the name. */
	default void setValue(String name, Object value) {
		// Unlike the getters here, a missing child is not checked: when getElement returns null
		// this ends in a NullPointerException.
		getElement(name).setValue(value);
	}

	/** Part 003's name of {@link #getNumber()}. */
	default double getNumericValue() {
		return getNumber();
	}

	/** The id of the element (its name; a row's id in its table). */
	default String getId() {
		return getName();
	}

	/** Same as {@link #getNumber()}. */
	default double getNumberValue() {
		return getNumber();
	}

	/** A yes/no value (held as 1 or 0): true unless the number is 0. */
	default boolean getBooleanValue() {
		// Any non-zero number reads as true, so -1 and NaN also count as yes.
		return getNumber() != 0;
	}

	/** The text of the child element (part 003: row.getString(column)), null when there is none. */
	default String getString(String name) {
		ContainerElement e = getElement(name);
		return e == null ? null : e.getString();
	}

	/** The date of the child element (part 003: row.getDate(column)), null when there is none. */
	default ch.talterio.jfw.types.date.DateValue getDate(String name) {
		return getDateValue(name);
	}

	/** Part 003: the number of the child element of the name (0 when there is none). */
	default double getNumber(String name) {
		ContainerElement e = getElement(name);
		// A missing child reads as 0, the same as a field holding 0.
		return e == null ? 0 : e.getNumber();
	}

	/** The value of the child element (part 003: row.getValue(column)), null when there is none. */
	default Object getValue(String name) {
		ContainerElement e = getElement(name);
		return e == null ? null : e.getObjectValue();
	}

	/** The value as number (part 003's name of {@link #getNumber()}). */
	default double getDouble() {
		return getNumber();
	}
}
