package ch.talterio.jastine.link;

import ch.talterio.jastine.model.AutosaveListener;

/**
 * A form instance was added to the model (DefaultFormClass). Listeners rebuild their views of the
 * instances; the names identify the new instance.
 */
public class FormInstanceChangedEvent extends ProjectEvent {

	public FormInstanceChangedEvent(AutosaveListener model, String formName, String parentElementId, String elementId) {
		// The event belongs to the given model, so listeners holding another model ignore it.
		super(model);
	}
}
