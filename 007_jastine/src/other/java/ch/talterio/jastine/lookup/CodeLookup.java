package ch.talterio.jastine.lookup;

import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.model.Context;
import ch.talterio.jastine.model.PageKey;

/**
 * Lookup which resolves a Context by its code.
 */
public class CodeLookup extends AbstractLookup
{
	
	private final String code;
	
	/**
	 * Only the target and the field are passed on; name and path stay null.
	 */
	public CodeLookup(PageKey target, String field, final String code)
	{
		super(target,field, null, null);
		this.code = code;
	}
	
	/**
	 * @return Returns the code.
	 */
	public String getCode()
	{
		return this.code;
	}
	
	/**
	 * resolves the lookup and returns the resolved Context
	 * 
	 * @return the resolved Context
	 */
	public Context resolve()
	{
		// The code is used as the registry key, so it resolves exactly like a key lookup with the
		// same string.
		return AppContext.getInstance().getContextRegistry().findContext(getCode());
	}
}
