package ch.talterio.jastine.link;

import ch.talterio.jastine.TaxManager;
import ch.talterio.jastine.model.AutosaveListener;

/**
 * Event about one tax model (project). Listeners compare {@link #getModel()} with the model the
 * TaxManager holds and ignore events of other models.
 */
public class ProjectEvent extends ch.talterio.jfw.event.JfwEvent {

	private final AutosaveListener model;

	public ProjectEvent(AutosaveListener model) {
		// The model is also handed to JfwEvent as the event's source.
		super(model, null);
		this.model = model;
	}

	/**
	 * For events that the open model fires under a key or id only: they belong to the model the
	 * TaxManager holds at that moment.
	 */
	protected ProjectEvent() {
		// The model is looked up at construction, so an event created after a model switch belongs
		// to the new model.
		this(TaxManager.getInstance().getTaxModel());
	}

	public AutosaveListener getModel() {
		return model;
	}

	/**
	 * Same as getModel().
	 */
	public AutosaveListener getTaxModel() {
		return model;
	}
}
