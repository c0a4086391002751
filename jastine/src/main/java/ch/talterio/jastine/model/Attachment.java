package ch.talterio.jastine.model;

/**
 * An item of a form class (implemented by {@link FormElement}).
 */
public interface Attachment {

	String getValue();

	String getDisplayValue();

	int getLength();

	void setLength(int length);

	String getExtra();

	void setExtra(String extra);

	/** The name shown for the attachment. */
	default String getName() {
		// Defaults to the display value, so an implementation needs no separate name.
		return getDisplayValue();
	}
}
