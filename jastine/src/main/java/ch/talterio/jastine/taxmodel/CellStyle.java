package ch.talterio.jastine.taxmodel;

/**
 * A field of the tax model as the serializer sees it: its state flags (2 calculated, 8 changed:
 * 11/31 a hand value in a calculated number/text field). Implemented by the model's data
 * elements ({@link ch.talterio.jastine.model.ElementOps}).
 */
public interface CellStyle extends CellValue {

	/**
	 * A bit set, for example 11 is 8 (changed) plus 2 (calculated) plus 1.
	 */
	int getState();

	void setState(int state);

	/** Whether a hand value may replace the calculated one. */
	boolean isManualAllowed();

	boolean isText();
}
