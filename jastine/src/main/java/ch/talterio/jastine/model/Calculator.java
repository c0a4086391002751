package ch.talterio.jastine.model;

/**
 * Drives the computation of a tax model: after input, {@link #fireChanged()} recomputes the
 * dependent elements and tells their observers.
 */
public class Calculator {

	private final TaxModel model;

	public Calculator(TaxModel model) {
		this.model = model;
	}

	public TaxModel getModel() {
		return model;
	}

	/** Recomputes the model and sends the collected changes to the observers. */
	public void fireChanged() {
		// The recompute runs first, so the observers notified next see the new values rather than
		// the old ones.
		model.refreshChildren();
		model.notifyPendingObservables();
	}
}
