package ch.talterio.jastine;

import ch.talterio.jastine.model.FormInstance;

/**
 * Removes a form instance (with its pages) from the open tax return when the program asks for it
 * (registered with {@link Controller#addFormRemovalListener(FormRemovalListener)}).
 */
public interface FormRemovalListener {

	/**
	 * Called with the form instance to drop; its pages go with it.
	 */
	void removeForm(FormInstance item);
}
