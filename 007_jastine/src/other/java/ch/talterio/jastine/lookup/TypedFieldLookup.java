package ch.talterio.jastine.lookup;

import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.model.Context;
import ch.talterio.jastine.model.PageKey;

/**
 * Lookup which resolves a Context by its tag.
 */
public class TypedFieldLookup extends AbstractLookup
{
	
	private final String tag;
	
	public TypedFieldLookup(
		PageKey target,
		String field,
		String name, String path,String tag)
	{
        super(target, field, name, path);

		this.tag = tag;
	}
	
	/**
	 * @return Returns the tag.
	 */
	public String getTag()
	{
		return this.tag;
	}
	
	/**
	 * resolves this lookup and returns the resolved Context
	 * 
	 * @return the resolved Context
	 */
	public Context resolve()
	{
		// The tag is used as the registry key; name and path play no part in resolving.
		return AppContext.getInstance().getContextRegistry().findContext(getTag());
	}
}
