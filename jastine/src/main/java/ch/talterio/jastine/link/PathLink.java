package ch.talterio.jastine.link;

import ch.talterio.jastine.TaxManager;
import ch.talterio.jastine.model.AutosaveListener;
import ch.talterio.jastine.model.FormInstance;

/**
 * Verlinkung über dem absoluten Pfad zur {@link FormInstance}.
 */
public class PathLink extends Link
{

	/**
	 * Set once from the constructor and never reassigned, so resolve() always looks up the same
	 * path.
	 */
	private final String path;
	
	public PathLink(AutosaveListener autosaveListener, String type, String path)
	{
		// Format and description are passed as null, so a path link carries only its type and
		// path.
		super(autosaveListener, type, null, null);
		this.path = path;
	}
	
	/**
	 * Wert, welcher auf der Verlinkung in XML gesetzt wurde.
	 * 
	 * @return Wert des Attributes
	 */
	public String getPath()
	{
		return path;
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
		// The path goes to the same getFormInstance lookup as a key, so both must be values that
		// this lookup understands.
		return TaxManager.getInstance().getTaxModelData().getFormInstance(getPath());
	}
}
