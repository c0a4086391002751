package ch.talterio.jastine.model;

/**
 * The status check of a form that bundles the status of other forms: it is evaluated like a
 * {@link StatusEvaluator}, but the model's reference refresh treats it apart.
 */
public class CheckBundle extends StatusEvaluator {

	/**
	 * Adds nothing to the evaluator; the type alone is what the reference refresh treats apart.
	 */
	public CheckBundle() {
		super();
	}
}
