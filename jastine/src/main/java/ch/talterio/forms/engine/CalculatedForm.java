package ch.talterio.forms.engine;

/**
 * Data whose dependent values are computed (the tax model, {@code element.ElementContainer}):
 * recalculate() recomputes them after an entry made outside the form pages (e.g. a dialog).
 */
public interface CalculatedForm {

	/**
	 * Implementations recompute everything dependent, since a caller cannot name the field that
	 * changed.
	 */
	void recalculate();
}
