/*
 * Filled, editable and valid flags a row component reports for page evaluation.
 */
package ch.talterio.jastine.mask;

public interface PageFieldState
{

	public abstract boolean isFilled();

	public abstract boolean isEditable();

	public abstract boolean isValid();

}
