package ch.talterio.jastine.link;

import ch.talterio.jastine.form.item.FormField;
import ch.talterio.jastine.model.AutosaveListener;

/**
 * The form field the user works in changed (TaxManager.setFormElement).
 */
public class FormElementChangedEvent extends ProjectEvent {

	public FormElementChangedEvent(AutosaveListener model, FormField element) {
		// The event belongs to the given model; listeners of other models ignore it.
		super(model);
	}
}
