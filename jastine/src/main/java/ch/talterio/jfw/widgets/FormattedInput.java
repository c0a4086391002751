package ch.talterio.jfw.widgets;

import java.text.Format;

/** An editor that shows its value in a format. */
public interface FormattedInput {

	/**
	 * The format in which the editor shows its value.
	 */
	void setFormat(Format format);

	/**
	 * The value shown through the format set above.
	 */
	void setObjectValue(Object value);
}
