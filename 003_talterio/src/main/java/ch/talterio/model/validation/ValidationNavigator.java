package ch.talterio.model.validation;

import ch.talterio.jastine.element.ContainerElement;

/**
 * Jumps from a validation message to the field it concerns (the framework's
 * {@link ch.talterio.jastine.validation.ValidationNavigator} under vs.nat's names).
 */
public final class ValidationNavigator extends ch.talterio.jastine.validation.ValidationNavigator {

	/**
	 * Static use only.
	 */
	private ValidationNavigator() {
	}

	/** The element of the current form data at the path ("Group|...|Field"), or null. */
	public static ContainerElement resolve(String path) {
		// A null result passes the cast; an element of another type makes it throw
		// ClassCastException.
		return (ContainerElement) findElement(path);
	}

	/** Shows the page with the element's field. */
	public static void navigate(ContainerElement target, ValidationMessageList messages) {
		showElement((ch.talterio.jastine.model.ModelNode) target);
	}
}
