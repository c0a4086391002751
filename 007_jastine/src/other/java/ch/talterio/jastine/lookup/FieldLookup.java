package ch.talterio.jastine.lookup;

import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.model.Context;
import ch.talterio.jastine.model.PageKey;

/**
 * Lookup which resolves a Context by its key.
 */
public class FieldLookup extends AbstractLookup
{
	
	private final String key;
	
	/**
	 * Only the target and the field are passed on; name and path stay null.
	 */
	public FieldLookup(PageKey target, String field, String key)
	{
		super(target,field, null, null);
		this.key = key;
	}
	
	/**
	 * @return Returns the key.
	 */
	public String getKey()
	{
		return this.key;
	}
	
	/**
	 * resolves the lookup and returns the resolved Context
	 * 
	 * @return the resolved Context
	 */
	public Context resolve()
	{
		// Resolves through the context registry by key; the result may be null if no context is
		// registered for it.
		return AppContext.getInstance().getContextRegistry().findContext(getKey());
	}
}
