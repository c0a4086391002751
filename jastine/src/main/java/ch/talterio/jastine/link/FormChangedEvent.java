package ch.talterio.jastine.link;

/**
 * A form instance was removed from the model (DefaultFormModel). Listeners rebuild their views of
 * the instances; the keys name the removed instance.
 */
public class FormChangedEvent extends ProjectEvent {

	public FormChangedEvent(String projectKey, String formKey, String parentKey, String elementName) {
		// The event belongs to the model the TaxManager holds at creation.
		super();
	}
}
