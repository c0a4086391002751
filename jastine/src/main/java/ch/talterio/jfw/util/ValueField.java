package ch.talterio.jfw.util;

/**
 * A field value under validation (see {@link InputValue}).
 */
public interface ValueField {

	Object getValue();

	void setValue(Object value);

	double doubleValue();
}
