package ch.talterio.jastine.taxmodel;

/**
 * A number field that can be told to show 0 ("Zahl0Anzeigen"). Implemented by the model's
 * {@link ch.talterio.jastine.model.DecimalField} (its current flag).
 */
public interface CalculableField extends CellStyle {

	/** Whether the show-zero setting was set on the field. */
	boolean hasShowZeroOption();

	/**
	 * The current show-zero flag of the field, changed by setShowZero.
	 */
	boolean isShowZero();

	void setShowZero(boolean showZero);
}
