package ch.talterio.taxmodel.validation;

import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.element.ContainerElement;
import ch.talterio.jastine.navigation.Target;

/**
 * Jumps from a validation message to the field it concerns: to the first page of the field's
 * form.
 */
public final class ValidationNavigator {

	private ValidationNavigator() {
	}

	/** The element of the current model at the path ("Form|...|Field"), or null. */
	public static ContainerElement findTarget(String path) {
		return AppContext.getInstance().hasModel() ? AppContext.getInstance().getModel().getElement(path) : null;
	}

	/** Shows the form of the element (the model's child that holds it). */
	public static void navigateTo(ContainerElement target, ValidationMessages messages) {
		ContainerElement form = target;
		while (form != null && form.getParent() != null && form.getParent() != AppContext.getInstance().getModel()) {
			form = form.getParent();
		}
		if (form != null) {
			AppContext.getInstance().getNavigator().navigate(null, new Target(1, form.getName(), 1));
		}
	}
}
