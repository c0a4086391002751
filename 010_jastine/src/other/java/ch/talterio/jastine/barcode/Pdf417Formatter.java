package ch.talterio.jastine.barcode;

import ch.talterio.jastine.model.Form;
import ch.talterio.jastine.model.FormGroup;
import ch.talterio.jastine.model.FormInstance;
import ch.talterio.jastine.AppContext;
import ch.talterio.jfw.data.date.DateValue;
import ch.talterio.jfw.tools.Tools;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

/**
 * Turns form field values into the text written into PDF417 barcodes. Invalid input yields error
 * marker strings instead of throwing.
 */
public class Pdf417Formatter {
	   static final Logger LOG = Logger.
	      getLogger("jastine.barcode.JstPdf417FormatterXsl");

	   private static final String OS_WINDOWS = "01";
	   private static final String OS_MAC = "02";
	   private static final String OS_OTHER = "03";

	   private static final String DATE_PATTERN_COMPACT = "yyyyMMdd";
	   private static final String DATETIME_PATTERN = "dd.MM.yyyy / HH:mm:ss";
	   private static final String ISO_DATE_PATTERN = "yyyy-MM-dd";
	   private static final String TIME_PATTERN = "HH:mm:ss";
	   private static final String ISO_DATETIME_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";


	   /**
	    * Typenkuerzel der Felder.
	    */
	   private static final char TYPE_DECIMAL = 'N';
	   private static final char TYPE_REFERENCE = 'R';
	   private static final char TYPE_NUMBER = 'W';
	   private static final char TYPE_BOOLEAN = 'B';
	   private static final char TYPE_TEXT = 'A';
	   private static final char TYPE_DATE = 'D';
	   private static final char TYPE_YEAR = 'Y';

	   /**
	    * Formatiert einen String nach dem Typ und beschraenkt die Laenge der Felder falls gewuenscht. 
	    * 
	    * @param value
	    *            Der umzuformatierende Wert
	    * @param type
	    *            Der Typ des Wertes
	    * @param length
	    *            Die Laenge, wobei "" keine Abschneidung bedeutet
	    * @return String, der Wert nach Typ formatiert
	    */
	   public static String formatValue(String type, String value, String length) {
		  if (type == null || type.length() == 0)
		         return "Fehler";

	      String formated = "";
	      // Only the first character of the type matters, so "N" and "Nxyz" behave the same.
	      switch (type.charAt(0)) {
	      case TYPE_DECIMAL:  // dezimal
	         formated = formatDecimal(value);
	         break;
	      case TYPE_YEAR:  // Jahr
	    	  formated = formatYear(value);
		     break;
	      case TYPE_REFERENCE: // Referenz
	    	  formated = formatReference(value);
		     break;
	      case TYPE_NUMBER:  // ganze Zahl
	         formated = formatNumber(value);
	         break;
	      case TYPE_BOOLEAN:  // Boolean
	         formated = formatBoolean(value);
	         break;
	      case TYPE_DATE:  // Datum
	    	  formated = formatDateString(value);
	         break;
	      case TYPE_TEXT: { // Text
	            if ((length != null) && (length.length() > 0)) {
	               // A non-numeric length throws NumberFormatException, and a negative one makes
	               // substring throw.
	               int intLength = new Integer(length).intValue();
	               if (value.length() > intLength) {
	                  LOG.warn("Text wird abgeschnitten auf " + length + 
	                     " Zeichen: " + value);
	                  value = value.substring(0, intLength);
	                  LOG.warn(" --> " + value);
	               }
	            }
	            // A null value with type A throws NullPointerException here or earlier.
	            formated = quoteForCsv(value);
	         }
	         break;
	      default:
	    	  formated = "Fehler: falscher Typ";
	      }
	      return formated;
	   }

	   public static String formatValue(String type, String value) {
	      return formatValue(type, value, "");
	   }

	   /**
	    * Jahresfelder sind 4-stellig.
	    */
	   private static String formatYear(String value) {
		      String formatedString = null;
		      // Pads to at least four digits, for example 7 becomes 0007; longer years are kept as
		      // they are.
		      DecimalFormat formater = new DecimalFormat("0000");
		      try {
		         formatedString = formater.format(new Integer(value));
		      } catch (Exception oops) {
		         logFormatError("Jahr", value);
		         formatedString = "FEHLER";
		      }
		      
		      return formatedString;
		   }

	   /**
	    * Ganze Zahlen werden wie Dezimalzahlen formatiert.
	    */
	   private static String formatNumber(String value) {
	      
	      return formatDecimal(value);
	   }

	   /**
	    * Entfernt Apostrophe und formatiert den Wert als Dezimalzahl. Bei einem Fehler wird "FEHLER" 
	    * zurueckgegeben.
	    */
	   private static String formatDecimal(String value) {
	      double d = 0;
	      String formatedString = "";
	      StringTokenizer stringTokenizer = null;
	      // Apostrophes are removed as grouping marks, for example 1'234.5 becomes 1234.5.
	      stringTokenizer = new StringTokenizer(value, "'"); // CbS-DecimalString
	      String ohneSpecialChar = "";
	      while (stringTokenizer.hasMoreElements())
	         ohneSpecialChar += stringTokenizer.nextElement();

	      if (ohneSpecialChar.length() > 0) {
	         try {
	            d = Double.parseDouble(ohneSpecialChar.toString());
	            DecimalFormat decimalFormat24 = 
	            	new DecimalFormat("#.########################");
	            formatedString = decimalFormat24.format(d);
	         } catch (Exception oops) {
	            logFormatError("Nummer", value);
	            formatedString = "FEHLER";
	         }
	      }
	      else
	    	  formatedString = ohneSpecialChar;
	      return formatedString;
	   }

	   /**
	    * Referenznummern sind ohne Plus-Striche, Minus-Striche, Apostrophe, Punkte und Kommas.
	    */
	   private static String formatReference(String value) {
	      double d = 0;
	      String formatedString = "";
	      StringTokenizer stringTokenizer = null;
	      stringTokenizer = new StringTokenizer(value, "+-'.,"); // Alle moeglichen Trennzeichen entfernen
	      String ohneSpecialChar = "";
	      while (stringTokenizer.hasMoreElements()) {
	         ohneSpecialChar += stringTokenizer.nextElement();
	      }

	      if (ohneSpecialChar.length() > 0) {
	         try {
	            // Only used to check that the reference is all digits; it may be longer than an int.
	            d = new java.math.BigInteger(ohneSpecialChar).doubleValue();
	            formatedString = ohneSpecialChar;
	         } catch (Exception oops) {
	            logFormatError("Referenz", value);
	            formatedString = "FEHLER";
	         }
	      }
	      
	      return formatedString;
	   }

	   /**
	    * Textfelder, die ein Anfuehrungszeichen oder ; enthalten, werden in Anfuehrungszeichen gesetzt.
	    * Ein Anfuehrungszeichen im Text muss verdoppelt werden, erst dann wird es als "-Zeichen angezeigt.
	    */
	   private static String quoteForCsv(String value) {
		      
		      String retValue = value;

		      int pos = value.indexOf("\"");
		      boolean wrap = false;
		      if (pos >= 0) {
			      // Quotes are doubled first; wrapping follows if the text had a quote or a
			      // semicolon. For example a"b becomes "a""b".
			      retValue = retValue.replaceAll("\"", "\"\"");
			      wrap = true;
		      }
		      pos = value.indexOf(";");
		      if (pos >= 0) {
		         wrap = true;
		      }
		      if (wrap)
		         retValue = new StringBuffer(retValue).insert(0, '\"').append('\"').toString();
		      return retValue;
		   }

	   /**
	    * Booleans haben entweder den Wert 0/1 oder true/false oder T, J oder Y
	    */
	   private static String formatBoolean(String value) {
	      String retValue = "Fehler";
	      // Values are matched exactly and case-sensitively, so "TRUE" or "N" are errors. They are
	      // passed through unchanged, not normalised.
	      if (value.equals("true") || value.equals("false") || 
	    	   value.equals("0") || value.equals("1") ||
	    	   value.equals("T") || value.equals("J") ||
	    	   value.equals("Y"))
	         retValue = value;
	      else
	    	  logFormatError("Boolean", value);
	      return retValue;
	   }

	   /**
	    * Fehlerformatierung bei falsch formatierten Wert.
	    */
	   private static void logFormatError(String type, String value) {
	      LOG.error("BARCODEFEHLER: " + value + " ist nicht vom Typ " + type);
	   }

	   /** Formatiert einen Datumsstring auf das Format yyyyMMdd, ungueltige Werte ergeben "" */
	   private static String formatDateString(String value) {
		      DateValue date = DateValue.parse(value);
		      // Unparseable dates give an empty field, unlike the other types, which give
		      // "FEHLER".
		      if (date == null)
		    	  return "";
		      return formatDateWithPattern(date.getTime(), DATE_PATTERN_COMPACT);
		   }
	   
	   /**
	    * Funktion formatiert nach einem ihm übergebenen Pattern zb "yyyyMMdd".
	    * 
	    * @param date das Datum
	    * @param pattern das Pattern
	    * @return String
	    */
	   private static String formatDateWithPattern(Date date, String pattern) {
		      // A new formatter on every call, because SimpleDateFormat is not thread-safe.
		      SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		      return sdf.format(date);
	   }
	   
	   /**
	    * Rueckgabe des Betriebssystems.
	    */
	   public static String getBetriebssystem() {
	      String debsys = System.getProperty("os.name");
	      LOG.info("Betriebssystem: " + debsys);
	      if (debsys.startsWith("Win")) //Windows
	         return OS_WINDOWS;
	      else if (debsys.startsWith("Mac")) //MAC
	         return OS_MAC;
	      // keine Ahnung...
	      return OS_OTHER;
	   }

	   /**
	    * Liest das aktuelle Datum aus und formatiert ihn auf Barcode-Format.
	    */
	   public static String getCurrentDate () {
	      return formatDateWithPattern(new Date(), DATE_PATTERN_COMPACT);
	   }
	   
	   /** Liest das aktuelle Datum und die Zeit aus. Formatierung auf "dd.MM.yyyy / HH:mm:ss" */
	   public static String getCurrentDateAndTime () {
	      return formatDateWithPattern(AppContext.getInstance().getCalendar().getTime(), DATETIME_PATTERN);
	   }

	   /**
	    * Liefert die Version des laufenden Programms.
	    */
	   public static String getProgrammVersion() {
	      return quoteForCsv(AppContext.getInstance().getProgramVersion());
	   }
	   

	   /**
	    * Prueft, ob die Form enabled ist. Eine enabled Form wird angezeigt.
	    * @param formName
	    * @return wahr oder falsch
	    */
	   public static boolean evaluateForm(String formName){
		   LOG.debug("evaluateForm " + formName);
		   if(!Tools.hasText(formName))
			   return true;
		   try {
			   	Form f = AppContext.getInstance().getFormRegistry().getForm(formName);
			   	if(f==null)
			   		return true;
		   		// Any exception, including a missing registry, counts as enabled, as does a
		   		// missing or empty name.
		   		return f.isEnabled(null);
		   } catch(Exception e) {
			   LOG.debug(formName + " Konsolenaufruf!");
			   return true;
		   }
	   }
	   
	   /**
	    * Prueft, ob die Form mit Pfad enabled ist. Eine enabled Form wird angezeigt.
	    * @param formName, Pfad des Elementes
	    * @return wahr oder falsch
	    */
	   public static boolean evaluateForm(String formName, String s_path){
		   LOG.debug("Path:"+s_path);
		   FormInstance fi=null;
		   if(!Tools.hasText(formName))
			   return true;
		   if(Tools.hasText(s_path)) {
		   	FormGroup g=AppContext.getInstance().getFormRegistry().getFormGroup(formName);
		   	Iterator i=AppContext.getInstance().getFormRegistry().getFormInstances(g);
		   	while (i.hasNext()) {
		   		fi=(FormInstance) i.next();
		   		// The first instance whose element path is a prefix of s_path is used. With no
		   		// match fi stays null.
		   		if(s_path.startsWith(fi.getElement().getPath()))
		   			break;
		   		fi=null;
		   	}
		   }
		   LOG.debug("FormInstance: "+fi);
		   try{
			   Form f=AppContext.getInstance().getFormRegistry().getForm(formName);
			   if(f==null)
				   return true;
			   return f.isEnabled(fi);
		   } catch(Exception e) {
			   LOG.debug(formName+" Konsolenaufruf!");
			   return true;
		   }
	   }

	   /**
	    * Formatiert einen String dynamisch nach Typ.
	    */
	   public static String try2FormatValue(String value, String pattern) {
		   return try2FormatValue(value, pattern, "");
	   }
	   
	   /**
	    * Formatiert einen String dynamisch nach Typ.
	    */
	   public static String try2FormatValue(String value, String pattern, String typ) {
		   if ("DATE".equals(typ)) {
			   DateValue date = DateValue.parse(value);
			   if (date == null)
				   return value;
			   return formatDateWithPattern(date.getTime(), pattern);
		   }
		   return value;
	   }
	   
	   /**
	    * Liest das aktuelle Datum aus und formatiert ihn im Erstellungsdatum-Format.
	    */
	   public static String getErstellungsdatum() {
	      return formatDateWithPattern(new Date(), ISO_DATE_PATTERN);
	   }
	   
	   /**
	    * Liest das aktuelle Datum aus und formatiert ihn im Druckdatum-Format.
	    */
	   public static String getDruckdatum() {
		  return formatDateWithPattern(AppContext.getInstance().getCalendar().getTime(), ISO_DATE_PATTERN);
	   }
	   
	   /**
	   	* Liest das aktuelle Datum aus und formatiert ihn im Druckzeit-Format.
	   	*/
	  public static String getDruckzeit() {
		 return formatDateWithPattern(AppContext.getInstance().getCalendar().getTime(), TIME_PATTERN);
	  }
	   
	   /**
	   	* Liest das aktuelle Datum aus und formatiert ihn im Druckdatumzeit-Format.
	   	*/
	  public static String getDruckdatumzeit() {
		 return formatDateWithPattern(AppContext.getInstance().getCalendar().getTime(), ISO_DATETIME_PATTERN);
	  }
	   
	   /**
	    * Ermittelt aufgrund der mitgelieferten Function Id den Wert.
	    * @param functionId
	    * @param param
	    * @return String
	    */
	   public static String getFunctionId(String functionId,String param){
		   if(functionId.equals("erstellungsdatum"))
			   return Pdf417Formatter.getErstellungsdatum();
		   if(functionId.equals("druckdatum"))
			   return Pdf417Formatter.getDruckdatum();
		   if(functionId.equals("druckzeit"))
			   return Pdf417Formatter.getDruckzeit();
		   if(functionId.equals("druckdatumzeit"))
			   return Pdf417Formatter.getDruckdatumzeit();
		   if (functionId.equals("betriebssystem"))
			   return Pdf417Formatter.getBetriebssystem();
		   if (functionId.equals("programmversion"))
			   return Pdf417Formatter.getProgrammVersion();
		   // Unknown ids fall back to system properties, so any JVM property name returns its
		   // value.
		   if(System.getProperty(functionId)  != null)
			   return System.getProperty(functionId);
		   return "INVALID FUNCTIONID";
	   }
	   
}
