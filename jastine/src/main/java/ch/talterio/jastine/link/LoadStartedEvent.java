package ch.talterio.jastine.link;

import ch.talterio.jastine.model.AutosaveListener;

/**
 * A tax model starts loading; status updates wait for {@link LoadFinishedEvent}.
 */
public class LoadStartedEvent extends ProjectEvent {

	public LoadStartedEvent(AutosaveListener model) {
		// The event belongs to the given model; listeners of other models ignore it.
		super(model);
	}
}
