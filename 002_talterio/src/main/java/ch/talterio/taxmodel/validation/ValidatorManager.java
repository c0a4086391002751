package ch.talterio.taxmodel.validation;

import ch.talterio.jastine.validation.ModelValidator;
import ch.talterio.jfw.ui.html.HtmlElement;

/**
 * Validation of the current tax model (the framework's {@link ModelValidator} under gr.jur's name).
 */
public class ValidatorManager extends ModelValidator {

	/**
	 * One instance for the program; the private constructor keeps it the only one.
	 */
	private static final ValidatorManager INSTANCE = new ValidatorManager();

	private ValidatorManager() {
	}

	public static ValidatorManager getInstance() {
		return INSTANCE;
	}

	/** Validates the current model; true when no field is in error. */
	public boolean validate() {
		// Runs every check first, so hasErrors reflects the model as it is now and not an earlier
		// run.
		validateAll();
		return !hasErrors();
	}

	public boolean hasErrors() {
		return hasErrors(false);
	}

	@Override
	protected ValidationMessages newList() {
		return new ValidationMessages();
	}

	@Override
	protected ValidationMessages.Entry newEntry(String text, String path) {
		// Keeps the framework entry's links but gives this package's entry type, so the lists hold
		// ValidationMessages.Entry.
		return new ValidationMessages.Entry(text, super.newEntry(text, path).getLinks());
	}

	@Override
	public ValidationMessages getErrors() {
		// The cast relies on newList supplying every list the framework builds.
		return (ValidationMessages) super.getErrors();
	}

	@Override
	public ValidationMessages getWarnings() {
		return (ValidationMessages) super.getWarnings();
	}
}
