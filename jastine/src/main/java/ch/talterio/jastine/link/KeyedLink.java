package ch.talterio.jastine.link;

import ch.talterio.jastine.TaxManager;
import ch.talterio.jastine.model.AutosaveListener;
import ch.talterio.jastine.model.FormInstance;

/**
 * Verlinkung über Key zur {@link FormInstance}.
 */
public class KeyedLink extends Link
{

	/**
	 * Set once from the constructor and never reassigned, so resolve() always looks up the same
	 * key.
	 */
	private final String key;
	
	public KeyedLink(AutosaveListener autosaveListener, String type, String key)
	{
		// Format and description are passed as null, so a keyed link carries only its type and
		// key.
		super(autosaveListener, type, null, null);
		this.key = key;
	}
	
	/**
	 * Wert, welcher auf der Verlinkung in XML gesetzt wurde.
	 * 
	 * @return Wert des Attributes
	 */
	public String getKey()
	{
		return key;
	}

	/**
	 * Gibt das Ziel (Taxpage) dieser Verlinkung zurück.
	 * 
	 * Bei Verlinkungen, welche über Name/Key oder ABS-Path festgelegt sind muss das Attribut key
	 * respektive path gültig sein.
	 * 
	 * @return Formular auf welches verwiesen wird.
	 */
	public FormInstance resolve()
	{
		// Whatever getFormInstance returns for this key is handed back unchanged, including its
		// result for an unknown key.
		return TaxManager.getInstance().getTaxModelData().getFormInstance(getKey());
	}
}
