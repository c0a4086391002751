package ch.talterio.jastine.barcode;

import ch.talterio.jastine.form.Form;
import ch.talterio.jastine.form.FormDefinition;
import ch.talterio.jastine.form.FormInstance;
import ch.talterio.jastine.JastineContext;
import ch.talterio.jfw.data.date.DateValue;
import ch.talterio.jfw.util.CommonUtils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

/**
 * Die Klasse formatiert funktionsbezogene Felderinhalte, welche für die
 * Barcodeverarbeitung benötigt werden. Die Methoden sind 'static' implementiert
 */

public class FieldFormatter
{
	/**
	 * Logs under the name jastine.barcode.JstPdf417FormatterXsl rather than this class's name, so
	 * the logging setup must use that name.
	 */
	final static Logger LOG = Logger.getLogger("jastine.barcode.JstPdf417FormatterXsl");
	
	// TYPEN 
	private static final char NUMBER_TYPE = 'N';
	private static final char REFERENCE_TYPE = 'R';
	private static final char TEXT_TYPE = 'W';
	private static final char BOOLEAN_TYPE = 'B';
	private static final char ALPHA_TYPE = 'A';
	private static final char DATE_TYPE = 'D';
	private static final char YEAR_TYPE = 'Y';

	// CODEN 
	private static final String WINDOWS_CODE = "01";
	private static final String MAC_CODE = "02";
	private static final String OTHER_OS_CODE = "03";
	
	// Date Patterns
	private static final String DATE_PATTERN = "yyyyMMdd";
	private static final String DATETIME_PATTERN = "dd.MM.yyyy / HH:mm:ss";
	private static final String ISO_DATE_PATTERN = "yyyy-MM-dd";
	private static final String TIME_PATTERN = "HH:mm:ss";
	private static final String ISO_DATETIME_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
	
	/***
	 * Die Mthoden
	 *  - formatValue
	 *      macht eine Formatierung und ein Encoding für einen entsprechenden 
	 *      Felderwert, dabei sind in den einzelne Feldertypen die Mutationen zu beachten
	 *  - getBetriebssystem, getCurrentDate liefern BarcodeChunks für os und currentDate
	 */
	public static String formatValue(String p_Type, String p_Value, String p_MaxLength )
	{
		String retValue = "";
		
		// Only the first character of p_Type selects the format, so "N12" is formatted as a
		// number. A null or empty type gives "Fehler" and no exception.
		if (p_Type == null || p_Type.length() <= 0)
			return "Fehler";
		
		switch (p_Type.charAt(0))
		{
			case NUMBER_TYPE:
				retValue = formatNumber(p_Value);
				break;
			case REFERENCE_TYPE:
				retValue = formatReference(p_Value);
				break;		
			case TEXT_TYPE:
				retValue = formatText(p_Value);
				break;
			case BOOLEAN_TYPE:
				retValue = formatBoolean(p_Value);
				break;
			case ALPHA_TYPE:
				// Nicht leere Feldlänge herausfinden und mit Inhalt verglichen, um ihn zu limitieren 
				if (p_MaxLength != null && p_MaxLength.length() > 0)
				{
					
					// p_MaxLength must be a decimal integer. Any other text throws
					// NumberFormatException to the caller.
					int iMaxLength = Integer.valueOf(p_MaxLength);
					if (p_Value.length() > iMaxLength)
					{
						LOG.warn("Text wird abgeschnitten auf "+p_MaxLength+" Zeichen: "+p_Value);
						// The limit applies before quoting. With a limit of 3, a;b stays whole and
						// becomes "a;b", which is 5 characters.
						p_Value = p_Value.substring(0,iMaxLength);
						LOG.warn(" --> "+p_Value);
					}
				}
				retValue =  quoteIfNeeded(p_Value);
				break;
			case DATE_TYPE:
				retValue = formatDateValue(p_Value);
				break;
			case YEAR_TYPE:
				retValue = formatYear(p_Value);
				break;
			default:
				// An unknown type puts error text into the value instead of throwing.
				retValue = "Fehler: falscher Typ";
				break;
		}
		
		return retValue;		
	} 
	/**
	 * überladene Methode für formatValue ohne den dritten Parameter
	 * @param p_Type Feldtyp
	 * @param p_Value Wert im Feld
	 * @return formatierter Wert, wobei die Barcode-Rules angewandt werden (quoting bei Text etc.)
	 */
	public static String formatValue(String p_Type, String p_Value)
	{
		return formatValue(p_Type, p_Value, "");
	}
	
	/***
	 * formatNumber entfernt gmass Vorgabe die ' Tausendertrennzeichen" und
	 * liefert die Zahl gemäss Barcode-Format formattiert zurück. 
	 * 
	 * @param p_Value 				Zahlenwert welcher formatiert werden muss
	 * @return String				formatierter Zahlenwert
	 */
   private static String formatNumber(String p_Value)
   {
   	// Apostrophes are removed anywhere: 1'234.50 becomes 1234.50 and is then written as 1234.5.
   	StringTokenizer aTokenizer = new StringTokenizer(p_Value, "'");
   	
   	String strNumber = "";
   	
   	while (aTokenizer.hasMoreElements())
   		strNumber += aTokenizer.nextElement();
   	   	
		// An empty value, or one made only of apostrophes, returns "" without parsing.
		if (strNumber.length() <= 0)
			return strNumber;
		
		try
		{
		 	double dblValue = Double.parseDouble(strNumber.toString());
			// No grouping, at most 24 fraction digits, and trailing zeros dropped: 12.0 gives 12.
			// The decimal separator comes from the default locale.
			DecimalFormat aFormatter = new DecimalFormat( "#.########################");
			strNumber = aFormatter.format(dblValue);
		} 
		catch (Exception aExc)
		{
			logError("Nummer", p_Value);
			// A value that does not parse yields the text FEHLER and no exception.
			strNumber = "FEHLER";
		}   	
   	
   	return strNumber;
   }


	/***
	 * formatYear formatiert eine Jahreszahl vierstellig. Tausendertrennzeichen
	 * werden nicht entfernt.
	 * 
	 * @param p_Value 				Zahlenwert welcher formatiert werden muss
	 * @return String				formatierter Zahlenwert
	 */
   private static String formatYear(String p_Value)
   {
   	java.text.NumberFormat aFormatter = null;
   	DecimalFormat aFormat = new DecimalFormat("0000");
   	String retValue;
		
		try
		{
			// Pads to four digits: 19 becomes 0019. Apostrophes are not removed here, so 1'980
			// gives FEHLER.
			retValue = aFormat.format( new Integer(p_Value) );
		} 
		catch (Exception aExc)
		{
			logError("Jahr", p_Value);
			retValue = "FEHLER";
		}   	
   	
   	return retValue;
   }	
	/***
	 * formatReference entfernt gemss Vorgabe die "'.,+-" Sonderzeichen und
	 * prüft, ob der Rest eine Zahl ist.
	 * 
	 * @param p_Value 				Referenzwert welcher formatiert werden muss
	 * @return String				formatierter Referenzwert
	 */
   private static String formatReference(String p_Value)
   {
   	// Removes + - ' . , anywhere: 12-345.6 becomes 123456. BigInteger only checks that digits
   	// remain, and the string is returned as it stands, so leading zeros stay.
   	StringTokenizer aTokenizer = new StringTokenizer(p_Value, "+-'.,");
   	
   	String strNumber = "";
   	
   	while (aTokenizer.hasMoreElements())
   		strNumber += aTokenizer.nextElement();
   	   	
		if (strNumber.length() <= 0)
			return strNumber;
		
		try
		{
		 	new java.math.BigInteger(strNumber);
		} 
		catch (Exception aExc)
		{
			logError("Referenz", p_Value);
			strNumber = "FEHLER";
		}   	
   	
   	return strNumber;
   }
   
   /***
    * formatText entfernt gemss Vorgabe die ' Tausendertrennzeichen" und
    * liefert die Zahl gemäss Barcode-Format formatiert zurück. 
    * 
    * @param p_Value 				Zahlenwert welcher formatiert werden muss
    * @return String				formatierter Zahlenwert
    */
	private static String formatText(String p_Value)
	{		
		// Values of type W are formatted exactly like numbers.
		return formatNumber(p_Value);
	}

	/***
	 * Bei einem boolean wird nur geschaut, ob es sich um einen korrekten Wert handelt.
	 * $todo fehlerbehandlung verbessern
	 * @param p_Value 				Booleanwert mit true, false, 0, 1, T, J, Y 
	 * @return String				formatierter Booleanwert
	 */
	private static String formatBoolean(String p_Value)
	{
		// The match is exact and case-sensitive, so True or N give Fehler. An accepted value is
		// returned unchanged, not normalized.
		if ( p_Value.equals("true") | p_Value.equals("false") | 
				p_Value.equals("0") | p_Value.equals("1") | p_Value.equals("T") |p_Value.equals("J") | p_Value.equals("Y"))
		{
			return p_Value;
		}
		else
		{
			logError("Boolean", p_Value);
			return "Fehler";
		}
	}
	
   /**quoteIfNeeded quotiert ggf. einen String mit "..." und verdoppelt diese falls im 
    * eigentliche Text schon anthalten. 
    * @param p_Value	String, welche quotiert werden muss
    * @return quotierten String
    */
	private static String quoteIfNeeded(String p_Value)
	{
		boolean bString = false;
		
		// Quotes inside the text are doubled before the outer ones are added, so those are not
		// doubled: a"b becomes "a""b".
		if (p_Value.indexOf("\"") >= 0)
		{
			bString = true;
			p_Value = p_Value.replaceAll("\"", "\"\"");
		}
		
		// A semicolon alone also forces quoting: a;b becomes "a;b".
		if (p_Value.indexOf(";") >= 0)
			bString = true;
		
		if (bString)
			p_Value = "\"" + p_Value + "\"";
		
		return p_Value;
	}
	
	/***
	 * formatDate formatiert ein Datum für den Barcode in ein yyyyMMdd Format.
	 * 
	 * starke Redundanz zu format Date, muss hier optimiert werden
	 * $todo Format aus Parameter holen...
	 * @param p_Value 	Timestamp
	 * @return Datum im yyyyMMdd Format
	 */
	private static String formatDateValue(String p_Value)
	{
		DateValue aDate = DateValue.parse(p_Value);
		
		// A date that does not parse gives an empty string, not FEHLER.
		if (aDate == null)
			return "";
		else
			return formatDate(aDate.getTime(), DATE_PATTERN);		
	}
	
	/***
	 * formatDate formatiert ein Datum im übergebenen Format.
	 * 
	 * @param p_Date 	Datum 
	 * @param p_Format 	Datumsformat
	 * @return formatiertes Datum
	 */
	private static String formatDate(java.util.Date p_Date, String p_Format)
	{
		// A new formatter is made per call. Output uses the JVM's default time zone.
		SimpleDateFormat aFormatter = new SimpleDateFormat(p_Format);

		return aFormatter.format(p_Date);
	}
	
	
	public static String getBetriebssystem()
	{
		String sResult = ""; 
		 
		String os = System.getProperty("os.name");
		
		LOG.info("Betriebssystem: "+os);

		// Decided by the os.name prefix: Windows 10 gives 01, Mac OS X gives 02, anything else 03.
		if (os.startsWith("Win") )		
			sResult = WINDOWS_CODE;
		else
			if (os.startsWith("Mac"))
				sResult = MAC_CODE;
			else 
				sResult = OTHER_OS_CODE;
			
			
		return sResult;
	}
	
	public static String getCurrentDate()
	{
		java.util.Date aDate = new java.util.Date();
		return formatDate(aDate, DATE_PATTERN);
	}

	/***
	 * Liefert das aktuelle Datum und die aktuelle Zeit als formatierten String
	 * @return	String mit dd.MM.yyyy / HH:mm:ss
	 */
	public static String getCurrentDateAndTime()
	{
		// Uses the context's print date, whereas getCurrentDate uses the present moment.
		return formatDate(JastineContext.getInstance().getPrintDate().getTime(), DATETIME_PATTERN); 
	}

	
	/***
	 * Liefert die aktuelle Programmversion zurück.
	 * @return Aktuelle Programmversion
	 */
	public static String getProgrammVersion()
	{
		return quoteIfNeeded(JastineContext.getInstance().getProgramVersion());
	}
	
	private static void logError(String p_Type, String p_Value)
	{
		LOG.error("BARCODEFEHLER: "+p_Value+" ist nicht vom Typ "+p_Type);	
	}
	
	/**Mit evaluateForm wird für ein Formular in Abhängigkeit von p_FormName 
	 * geprüft, ob eine Berechtigung vorliegt. Damit kann irgendwo im Rapport-Report mit
	 * XPATH gesteuert werden, z.B. wird bei einem Austritt das neue Team nicht mehr geprinted.
	 * dabei muss bei Berechtigungen geprüft werden und wenn keine vorliegt, so soll hier false
	 * zurückgegeben werden. 
	 * 
	 * @param p_FormName
	 * @return true wenn Zugriff erlaubt bzw. False, falls Zugriff nicht erlaubt
	 */
	public static boolean evaluateForm(String p_FormName)
	{
		LOG.debug("evaluateForm "+p_FormName);
		// Ggf. sicherstellen, dass nicht leer
		if (!CommonUtils.hasText(p_FormName))
			return true;
		
		try
		{
			Form frm = JastineContext.getInstance().getFormManager().getForm(p_FormName);
			
			// A form that is not found, or any exception below, grants access.
			if (frm == null)
			{
				// Wenn nicht vorhanden, dann wohl Konsolenaufruf!
				// Zugriff erlangen, da nicht ermittelbar
				return true;
			}
			else 
			{
				// Hier Instanz mitnehmen, null bis es mit Subforms was gibt
				return frm.isAllowed(null);
			}
		}
		catch (Exception E)
		{
			// Wenn nicht vorhanden, dann wohl Konsolenaufruf!
			// Zugriff erlangen, da nicht ermittelbar
			LOG.debug(p_FormName + " Konsolenaufruf!");
			return true;
		}
	}

	
	/**Mit evaluateForm wird für ein Formular in Abhängigkeit von p_FormName 
	 * geprüft, ob eine Berechtigung vorliegt. Damit kann irgendwo im Rapport-Report mit
	 * XPATH gesteuert werden, z.B. wird bei einem Austritt das neue Team nicht mehr geprinted.
	 * dabei muss bei Berechtigungen geprüft werden und wenn keine vorliegt, so soll hier false
	 * zurückgegeben werden.
	 * 
	 * @param p_FormName
	 * @param p_Path Pfad, über den die Formularinstanz ermittelt wird
	 * @return true wenn Zugriff erlaubt bzw. False, falls Zugriff nicht erlaubt
	 */
	public static boolean evaluateForm(String p_FormName, String p_Path)
	{
		LOG.debug("Path:"+p_Path);

		// Ggf. sicherstellen, dass nicht leer
		if (!CommonUtils.hasText(p_FormName))
			return true;
		
		FormInstance aFormInstance = null;
		
		// wenn der xpath nicht mitgegeben wird in dieser Funktion, so wird wohl eine Rootdatenbank vorliegen
		// kann also auch nicht geprüft werden! 
		if (CommonUtils.hasText(p_Path))
		{
			// einen Bezug zur richtigen Datenquelle herstellen!
			FormDefinition aFormDefinition = JastineContext.getInstance().getFormManager().getFormDefinition(p_FormName);
			Iterator aItForm;
			// The first instance whose data source path is a prefix of p_Path wins. A shorter path
			// such as /a, met before /a/b, takes path /a/b/c.
			for (aItForm = JastineContext.getInstance().getFormManager().getFormInstances(aFormDefinition); aItForm.hasNext();)
			{
				FormInstance aFormInstance1 = (FormInstance)aItForm.next();
				if (p_Path.startsWith(aFormInstance1.getDataSource().getPath()))
				{
					aFormInstance = aFormInstance1;
					break;
				}
			}
			
		}
		
		LOG.debug("FormInstance: "+aFormInstance);
		
		try
		{
			// isAllowed gets null when no path was given or no instance matched.
			Form frm = JastineContext.getInstance().getFormManager().getForm(p_FormName);
			
			if (frm == null)
			{
				// Wenn nicht vorhanden, dann wohl Konsolenaufruf!
				// Zugriff erlangen, da nicht ermittelbar
				return true;
			}
			else 
			{
				// Hier Instanz mitnehmen, null bis es mit Subforms was gibt
				return frm.isAllowed(aFormInstance);
			}
		}
		catch (Exception E)
		{
			// Wenn nicht vorhanden, dann wohl Konsolenaufruf!
			// Zugriff erlangen, da nicht ermittelbar
			LOG.debug(p_FormName + " Konsolenaufruf!");
			return true;
		}
	}	
	
	public static String try2FormatValue( String p_Value, String p_Format )
	{
		return try2FormatValue( p_Value, p_Format, "" );
	}
	
	public static String try2FormatValue( String p_Value, String p_Format, String p_Type )
	{
		// Only type DATE is reformatted. Other types and unparseable dates come back unchanged.
		if 	( "DATE".equals(p_Type) )
		{
			DateValue aDate = DateValue.parse(p_Value);
			if (aDate == null)
				return p_Value;
			else
				return formatDate(aDate.getTime(), p_Format);				    
		}		
		// kein Vorschlag: String unverändert ausgeben
		return p_Value;
	}

	public static String getErstellungsdatum()
	{
		java.util.Date aDate = new java.util.Date();
		return formatDate( aDate, ISO_DATE_PATTERN );
	}

	public static String getDruckdatum()
	{
		return formatDate( JastineContext.getInstance().getPrintDate().getTime(), ISO_DATE_PATTERN );
	}


	public static String getDruckzeit()
	{
		return formatDate( JastineContext.getInstance().getPrintDate().getTime(), TIME_PATTERN );
	}

	
	public static String getDruckdatumzeit()
	{
		// The Z is written as a literal character, while the time is formatted in the JVM's
		// default time zone.
		return formatDate( JastineContext.getInstance().getPrintDate().getTime(), ISO_DATETIME_PATTERN );
	}

	
	/**
	 * Ermittelt den Wert zu einer Funktions-ID bzw. einer System-Property
	 * 
	 * @param p_Prg Funktions-ID
	 * @return ermittelter Wert oder "INVALID FUNCTIONID"
	 */
	public static String getFunctionId(String p_Prg, String p_Executable)
	{
		// The fixed names are checked first, so a system property with one of these names is never
		// read. Any other name is looked up as a system property.
		if (p_Prg.equals("erstellungsdatum"))
			return getErstellungsdatum();
		else if (p_Prg.equals("druckdatum"))
			return getDruckdatum();
		else if (p_Prg.equals("druckzeit"))
			return getDruckzeit();
		else if (p_Prg.equals("druckdatumzeit"))
			return getDruckdatumzeit();
		else if (p_Prg.equals("betriebssystem"))
			return getBetriebssystem();
		else if (p_Prg.equals("programmversion"))
			return getProgrammVersion();
		else
		{
			String sPrgVersion = System.getProperty(p_Prg);
			if (sPrgVersion != null)
			{
				return sPrgVersion;
			}
		}
		// Returned when the name is neither a fixed name nor a set system property.
		return "INVALID FUNCTIONID";
	}
	
	
}
