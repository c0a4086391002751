package ch.talterio.jastine.element;

import ch.talterio.jastine.message.MessageKey;
import ch.talterio.jfw.util.ValueHolder;

/**
 * A field of the tax model as program 002 reads it: an element holding a value, with its validity.
 */
public interface FieldElement extends ContainerElement {

	String getFieldName();

	boolean isValid();

	/** Whether the given value would be valid for the field. */
	boolean isValid(ValueHolder value);

	/** The message of the validation error, or null. */
	MessageKey getErrorKey();

	void clear();

	/** Sets the value; {@code notify} false sets it without telling the listeners. */
	void setValue(Object value, boolean notify);

	/** The field's typed value (see model.ElementOps), null when it has none. */
	default ch.talterio.jfw.types.value.ValueObject getValueObject() {
		// Returns null unless an implementation overrides it, so callers must handle null for any
		// field type.
		return null;
	}
}
