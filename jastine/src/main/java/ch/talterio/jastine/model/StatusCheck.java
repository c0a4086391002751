package ch.talterio.jastine.model;

/**
 * Evaluates the status of a form instance (implemented by {@link StatusEvaluator}).
 */
public interface StatusCheck {

	boolean hasFlaggedRow(FormInstance form);

	boolean isRowRelevant(FormInstance form, int rowIndex);

	Status getStatus(FormInstance form);

	/** True if the page (1-based) of the instance is printed; every page is, unless a form's check says otherwise. */
	default boolean isPagePrintable(FormInstance form, int page) {
		// Checks that want to suppress a page must override this.
		return true;
	}

	/** The status of the instance (another name of {@link #getStatus(FormInstance)}). */
	default Result evaluate(FormInstance form) {
		// Throws ClassCastException if getStatus returns a Status that is not a Result.
		return (Result) getStatus(form);
	}

	/** True if the instance is complete (green). */
	default boolean check(FormInstance form) {
		// Identity comparison works because the constants are enum values.
		return getStatus(form) == Status.STATUS_GREEN;
	}

	/** The status values. */
	enum Result implements Status {
		STATUS_GREEN, STATUS_YELLOW, STATUS_RED
	}
}
