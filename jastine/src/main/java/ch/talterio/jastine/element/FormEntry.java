package ch.talterio.jastine.element;

/**
 * An entry of the list of forms (program 002): the form's code and the label shown for it.
 */
public interface FormEntry {

	/**
	 * The code identifies the form; the label is only for display.
	 */
	String getCode();

	String getLabel();
}
