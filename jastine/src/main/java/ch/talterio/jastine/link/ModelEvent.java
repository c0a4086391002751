package ch.talterio.jastine.link;

import ch.talterio.jastine.model.AutosaveListener;

/**
 * The data of a tax model changed as a whole; status listeners re-evaluate all instances.
 */
public class ModelEvent extends ProjectEvent {

	public ModelEvent(AutosaveListener model) {
		// The event belongs to the given model; listeners of other models ignore it.
		super(model);
	}
}
