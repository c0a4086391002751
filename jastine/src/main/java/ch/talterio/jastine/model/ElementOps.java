package ch.talterio.jastine.model;

import ch.talterio.jfw.types.date.CalendarDate;

/**
 * The members of a data element beyond {@link Element2} (implemented by {@link DataElement}).
 */
public interface ElementOps extends java.util.Observer {

	void setFlags(int flags);

	int getFlags();

	boolean addFlag(int flag);

	boolean removeFlag(int flag);

	boolean hasFlag(int flag);

	void propagateToChildren();

	void commitChange();

	void refreshIfEnabled();

	boolean applyEditableValue(Object objectValue);

	void reset();

	void onReset();

	void onDispose();

	void destroy();

	void onLoad();

	boolean isGroup();

	void onValueChanged(Object changedObject, Object value);

	double toNumericFromParent(Object objectValue);

	String formatFromParent(Object objectValue);

	CalendarDate getFormatter();

	CalendarDate findFormatterInParent(Object objectValue);

	boolean isSpecial();

	boolean checkEmptyInParent(Object objectValue);

	boolean isTransient();

	boolean isSortable();

	void setStringValue(String value);

	boolean isAncestorOf(Element2 element);

	void setLabel(String label);

	/** The value the element holds now. */
	default Object getCurrentValue() {
		return getObjectValue();
	}

	Object getObjectValue();

	/** The value as stored text. */
	default String toStringRepresentation() {
		return getStringValue();
	}

	String getStringValue();

	boolean isEditable();

	/** Manual input is allowed in the field (it is editable). */
	default boolean allowsManualEntry() {
		return isEditable();
	}

	/** Sets the value read from a saved file. */
	default void loadValue(String value) {
		setStringValue(value);
	}
}
