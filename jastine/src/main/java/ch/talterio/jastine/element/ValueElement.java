package ch.talterio.jastine.element;

import ch.talterio.jfw.types.value.ValueObject;

/**
 * A field whose value is a typed value object; null when the field is empty.
 */
public interface ValueElement {

	/**
	 * null means an empty field, so check before calling methods on the result.
	 */
	ValueObject getValue();
}
