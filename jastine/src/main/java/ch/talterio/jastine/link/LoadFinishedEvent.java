package ch.talterio.jastine.link;

import ch.talterio.jastine.model.AutosaveListener;

/**
 * A tax model has finished loading.
 */
public class LoadFinishedEvent extends ProjectEvent {

	public LoadFinishedEvent(AutosaveListener model) {
		// The event belongs to the given model; listeners of other models ignore it.
		super(model);
	}
}
