package ch.talterio.jastine.model;

/**
 * A number field (implemented by {@link DecimalField}).
 */
public interface NumericValue extends ModelNode, ch.talterio.jastine.taxmodel.CalculableField,
		ch.talterio.jastine.element.DoubleFieldElement {

	/** The value as shown. */
	String getFormattedText();

	/** The number pattern (DecimalFormat). */
	String getPattern();

	/** The value as text in the field's format. */
	String formatValue();

	/** Whether the show-zero flag was set on the field. */
	boolean isFlagChanged();

	/** The show-zero flag ("Zahl0Anzeigen"). */
	boolean isCurrentFlag();

	void setCurrentFlag(boolean flag);

	/**
	 * Both defaults only delegate: hasShowZeroOption tells whether the flag was set at all,
	 * isShowZero gives its value.
	 */
	default boolean hasShowZeroOption() {
		return isFlagChanged();
	}

	default boolean isShowZero() {
		return isCurrentFlag();
	}

	/**
	 * Override setCurrentFlag rather than this method.
	 */
	default void setShowZero(boolean showZero) {
		setCurrentFlag(showZero);
	}
}
