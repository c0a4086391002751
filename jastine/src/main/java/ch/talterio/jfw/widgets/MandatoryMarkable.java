package ch.talterio.jfw.widgets;

/** An editor that marks itself when its field must be filled in. */
public interface MandatoryMarkable {

	/**
	 * True marks the editor as mandatory, false removes the mark.
	 */
	void setMandatory(boolean mandatory);
}
