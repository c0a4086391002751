package ch.talterio.jastine.model;

import ch.talterio.jfw.types.date.CalendarDate;

/**
 * The members of a data element beyond {@link ModelNode} (implemented by {@link DataElement}).
 */
public interface ElementOps extends java.util.Observer, ModelNode, ch.talterio.jastine.taxmodel.CellStyle,
		ch.talterio.jastine.element.FieldElement {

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

	boolean isAncestorOf(ModelNode element);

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
		// A saved value takes the same path as text set through setStringValue.
		setStringValue(value);
	}

	// ------------------------------------------------------------------ the serializer's names (taxmodel.CellStyle)

	/** The state of the field: its flags. */
	default int getState() {
		// The state is the whole flag word, so setState replaces every flag rather than adding
		// one.
		return getFlags();
	}

	default void setState(int state) {
		setFlags(state);
	}

	default boolean isManualAllowed() {
		// Follows isEditable(): a read-only field is never open to manual input.
		return allowsManualEntry();
	}

	default boolean isText() {
		// Depends only on the element's runtime type, not on its flags.
		return this instanceof TextField;
	}

	// ------------------------------------------------------------------ the field view of 002/003 (element.FieldElement)

	/** The message of the last failed check, or null. */
	ch.talterio.jastine.gui.LocalizedMessage getMessage();

	boolean validateInput(ch.talterio.jfw.util.InputValue input);

	default String getFieldName() {
		return getName();
	}

	/** Valid unless the last check left a message. */
	default boolean isValid() {
		// Reads the message the last check left and runs no check. Use isValid(ValueHolder) to
		// test a value.
		return getMessage() == null;
	}

	default boolean isValid(ch.talterio.jfw.util.ValueHolder value) {
		// Runs validateInput on the given value instead of reading the stored message.
		return validateInput(new ch.talterio.jfw.util.InputValue(value.getValue()));
	}

	/** The key of the message of the last failed check (in the program's resources), or null. */
	default ch.talterio.jastine.message.MessageKey getErrorKey() {
		ch.talterio.jastine.gui.LocalizedMessage message = getMessage();
		// Only the message's key is carried over, with null as the first argument of the
		// MessageKey.
		return message == null ? null : new ch.talterio.jastine.message.MessageKey(null, message.getKey());
	}

	/** Empties the field. */
	default void clear() {
		// The cast picks the Object overload of setValue for the null.
		setValue((Object) null);
	}

	/** The field's typed value (a date field's date), null when empty or of no typed kind. */
	default ch.talterio.jfw.types.value.ValueObject getValueObject() {
		Object value = getCurrentValue();
		// A value of any other type, such as plain text, gives null just like an empty field.
		return value instanceof ch.talterio.jfw.types.value.ValueObject ? (ch.talterio.jfw.types.value.ValueObject) value : null;
	}
}
