package ch.talterio.jastine.link;

import ch.talterio.jastine.model.AutosaveListener;

/**
 * The links between the forms of a model changed; the navigation tree is built again.
 */
public class LinkChangedEvent extends ProjectEvent {

	public LinkChangedEvent(AutosaveListener model) {
		// Listeners compare this model with the TaxManager's and ignore events of others.
		super(model);
	}
}
