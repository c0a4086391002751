/*
 * Digits-only document with a maximum length, using every rule of DigitsDocument unchanged.
 */
package ch.talterio.jfw.ui;

/** Another name of {@link ch.talterio.jfw.swing.DigitsDocument}. */
public class NumericDocument extends ch.talterio.jfw.swing.DigitsDocument {
	private static final long serialVersionUID = 1L;

	public NumericDocument(int maxLength) {
		super(maxLength);
	}
}
