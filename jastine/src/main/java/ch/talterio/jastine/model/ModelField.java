package ch.talterio.jastine.model;

/**
 * A field of the tax model as gr.nat's dialogs write it (implemented by {@link DataElement}):
 * setValue(value, editable) sets the value and tells the model (DataElement.updateValueAndNotify).
 */
public interface ModelField extends ModelNode {

	void setValue(Object value, boolean editable);

	/** Puts the field back into its initial state. */
	void reset();

	default boolean hasValue() {
		// By default this depends only on whether the object value is null. Any non-null value,
		// whatever it holds, counts as present.
		return !isNull();
	}
}
