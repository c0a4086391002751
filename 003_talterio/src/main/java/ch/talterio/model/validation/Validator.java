/*
 * Adapts the framework's model validator so that its message lists are ValidationMessageList and
 * each message carries one link to the field it concerns; getErrors and getWarnings return these
 * list types.
 */
package ch.talterio.model.validation;

import ch.talterio.jastine.validation.ModelValidator;
import ch.talterio.jfw.ui.html.LinkElement;

/**
 * Validation of the current form data (the framework's {@link ModelValidator} under vs.nat's name).
 */
public class Validator extends ModelValidator {

	/**
	 * The one instance of this class.
	 */
	private static final Validator INSTANCE = new Validator();

	private Validator() {
	}

	public static Validator getInstance() {
		return INSTANCE;
	}

	@Override
	protected ValidationMessageList newList() {
		return new ValidationMessageList();
	}

	@Override
	protected ValidationMessageList.Message newEntry(String text, String path) {
		LinkElement link = new LinkElement("a");
		link.setAttribute("href", "jump://" + path + "/");
		return new ValidationMessageList.Message(text, new LinkElement[] { link });
	}

	@Override
	public ValidationMessageList getErrors() {
		return (ValidationMessageList) super.getErrors();
	}

	@Override
	public ValidationMessageList getWarnings() {
		return (ValidationMessageList) super.getWarnings();
	}
}
