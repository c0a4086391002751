package ch.talterio.jastine;

import ch.talterio.jastine.model.ValueList;

import java.util.Date;
import java.util.Locale;

/**
 * Base class for list sources. Every instance registers itself with the TaxManager when created.
 */
public abstract class AbstractListSource implements ListSource {
	/**
	 * Never null once the constructor returns; the constructor rejects a null id.
	 */
	private final String listId;

	/**
	 * Instantiate List source + register it.
	 */
	protected AbstractListSource(final String listId) {
		if (null == listId) {
			throw new NullPointerException("listId must not be null");
		}
		this.listId = listId;
		// Registers before a subclass constructor has run, so the manager receives a partly built
		// object.
		TaxManager.getInstance().registerListSource(this);
	}

	@Override
	public final String getListId() {
		return this.listId;
	}

	@Override
	public abstract ValueList search(Date from, Date to, Locale locale);

	/**
	 * Default implementation does nothing.
	 */
	@Override
	public void refresh() {
		// nothing to do
	}
}
