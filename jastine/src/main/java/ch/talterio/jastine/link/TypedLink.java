package ch.talterio.jastine.link;

import ch.talterio.jastine.TaxManager;
import ch.talterio.jastine.model.AutosaveListener;
import ch.talterio.jastine.model.FormInstance;

/**
 * Verlinkung bei welcher der Wert vom Verlinkungstypen abhängig ist:
 * 
 * Wechselbarer Value (Verlinkung typenabhängig):<br>
 * HTTP => URL<br>
 * Path => Relativer Pfad zum XML-File aus welchem auch diese Verlinkung kommt<br>
 * ABS-Path => Absoluter Pfad zum XML-File aus welchem auf diese Verlinkung verwiesen wird<br>
 * KEY => Referenz zum Kommando relExp welches im XML-File gespeichert ist<br>
 * Name => Name (Verläuft analog KEY.<br>
 */
public class TypedLink extends Link
{

	/**
	 * Set once from the constructor; what it means depends on the link type, as described in the
	 * class comment.
	 */
	private final String value;
	
	public TypedLink(AutosaveListener autosaveListener, String type, String format, String description, String value)
	{
		// Unlike KeyedLink and PathLink, this link passes format and description to the base
		// class.
		super(autosaveListener, type, format, description);
		this.value = value;
	}
	
	/**
	 * Wert, welcher auf der Verlinkung in XML gesetzt wurde.
	 * 
	 * Wechselbarer Value (Verlinkung typenabhängig):
	 * HTTP => URL
	 * Path => Relativer Pfad zum XML-File aus welchem auch diese
	 * Verlinkung kommt
	 * ABS-Path => Absoluter Pfad zum XML-File aus welchem auf diese
	 * Verlinkung verwiesen wird
	 * KEY => Referenz zum Kommando relExp welches im XML-File gespeichert ist
	 * Name => Name (Verläuft analog KEY.
	 * 
	 * Bei Verlinkungen, welche über Name/Key oder ABS-Path festgelegt sind muss
	 * das Attribut key respektive path gültig sein.
	 * 
	 * @return Wert des Attributes
	 */
	public String getValue()
	{
		return value;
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
		// Every type's value is passed to getFormInstance, including URL and relative-path values,
		// so the lookup receives whatever the value holds.
		return TaxManager.getInstance().getTaxModelData().getFormInstance(getValue());
	}
}
