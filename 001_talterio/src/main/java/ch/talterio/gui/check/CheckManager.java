package ch.talterio.gui.check;

import ch.talterio.jastine.validation.ModelValidator;

/**
 * The check of the open tax return (the framework's {@link ModelValidator} under gr.nat's name):
 * fields whose value is not valid are errors; the empty required fields of the forms the model's
 * status evaluators find incomplete are notes. Each result links to its field.
 */
public class CheckManager extends ModelValidator {

	private static CheckManager instance;

	private final CheckTree errorTree = new CheckTree("Fehler", getErrors());
	private final CheckTree infoTree = new CheckTree("Hinweise", getWarnings());

	public static synchronized CheckManager getInstance() {
		if (instance == null) {
			instance = new CheckManager();
		}
		return instance;
	}

	/**
	 * Runs the check on the open return.
	 * @return true if it found errors or notes.
	 */
	public boolean runCheck() {
		validateAll();
		return hasErrors(true);
	}

	public boolean hasErrors() {
		return hasErrors(false);
	}

	public CheckTree getErrorTree() {
		return errorTree;
	}

	public CheckTree getInfoTree() {
		return infoTree;
	}
}
