package ch.talterio.jastine.link;

import ch.talterio.jastine.model.AutosaveListener;
import ch.talterio.jastine.model.FormInstance;

/**
 * Link of a form element to a form instance (Taxpage). Sent as an event when the linked instance
 * changed, so views refresh the instance the link resolves to.
 */
public abstract class Link extends ProjectEvent {

	/**
	 * @param type link type (HTTP, Path, ABS-Path, KEY, Name)
	 * @param format format of the link text
	 * @param description text of the link
	 */
	protected Link(AutosaveListener autosaveListener, String type, String format, String description) {
		// The event belongs to the given model, so views of other models ignore it.
		super(autosaveListener);
	}

	/**
	 * @return the form instance this link points to
	 */
	public abstract FormInstance resolve();
}
