package ch.talterio.jastine.element;

/**
 * A field of the tax model as program 002 reads it: an element holding a value, with its validity.
 */
public interface FieldElement extends ContainerElement {

	String getFieldName();

	String getText();

	boolean isValid();

	/** The resource key of the validation error, or null. */
	String getErrorKey();

	void clear();

	/** Sets the value; {@code notify} false sets it without telling the listeners. */
	void setValue(Object value, boolean notify);
}
