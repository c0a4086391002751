package ch.talterio.model.validation;

import ch.talterio.jastine.Core;
import ch.talterio.jastine.element.ContainerElement;
import ch.talterio.jastine.navigation.NavigationTarget;

/**
 * Jumps from a validation message to the field it concerns: to the first page of the field's
 * form.
 */
public final class ValidationNavigator {

	private ValidationNavigator() {
	}

	/** The element of the current form data at the path ("Form|...|Field"), or null. */
	public static ContainerElement resolve(String path) {
		return Core.getInstance().hasFormData() ? Core.getInstance().getFormData().getElement(path) : null;
	}

	/** Shows the form of the element (the form data's child that holds it). */
	public static void navigate(ContainerElement target, ValidationMessageList messages) {
		ContainerElement form = target;
		while (form != null && form.getParent() != null && form.getParent() != Core.getInstance().getFormData()) {
			form = form.getParent();
		}
		if (form != null) {
			Core.getInstance().getNavigator().navigate(null, new NavigationTarget(1, form.getName(), 1));
		}
	}
}
