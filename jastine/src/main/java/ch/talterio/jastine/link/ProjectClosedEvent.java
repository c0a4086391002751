package ch.talterio.jastine.link;

import ch.talterio.jastine.model.AutosaveListener;

/**
 * A tax model was (re)attached or closed. Type 1: a model was set on the TaxManager (also after a
 * language change), type 2: the model was closed.
 */
public class ProjectClosedEvent extends ProjectEvent {

	private final int type;

	public ProjectClosedEvent(AutosaveListener model, int type) {
		super(model);
		// 1 for a model set, 2 for a model closed; other values are stored as given.
		this.type = type;
	}

	public int getType() {
		return type;
	}

	/** @return the type, as the history counts the steps of closing */
	public int getStep() {
		return type;
	}
}
