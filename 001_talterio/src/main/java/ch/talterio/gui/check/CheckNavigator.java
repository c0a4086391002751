package ch.talterio.gui.check;

import ch.talterio.jastine.model.ModelNode;
import ch.talterio.jastine.validation.ValidationNavigator;

/**
 * Goes from a check result to its field: the result's link names the element's path.
 */
public class CheckNavigator {

	/** The element at the path, or null. */
	public static ModelNode findTarget(String path) {
		return ValidationNavigator.findElement(path);
	}

	/** Shows the page of the element's field and focuses the field (from the results of the tree). */
	public static void navigate(ModelNode target, CheckTree tree) {
		ValidationNavigator.showElement(target);
	}
}
