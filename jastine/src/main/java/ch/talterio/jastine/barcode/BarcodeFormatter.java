/*
 * Formats field values for the barcode content by a one-letter type code and supplies static
 * helper values: dates and times, an operating system code, the program version, form condition
 * results and system properties. Formatting failures do not throw; they are logged and replaced by
 * the marker strings "FEHLER" or "Fehler", so callers must look for those in the output. Time
 * values for printing come from the PDF embedder's time, while the creation date and the current
 * date use the system clock.
 */
package ch.talterio.jastine.barcode;

import ch.talterio.jastine.model.StatusCheck;
import ch.talterio.jastine.model.Form;
import ch.talterio.jastine.model.FormInstance;
import ch.talterio.jastine.TaxManager;
import ch.talterio.jfw.types.date.DateValue;
import ch.talterio.jfw.util.StringUtils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

/**
 * Klasse zur Formatierung des Inhalts für XSD--Barcode
 */
public class BarcodeFormatter {
	static final Logger logger = Logger.getLogger("jastine.barcode.JstPdf417FormatterXsl");
	
	/**
	 * Only the first character of a type string is checked, so "N12" is formatted as a number.
	 */
	private static final char typeNumber = 'N';
	private static final char typeReference = 'R';
	private static final char typeWhole = 'W';
	private static final char typeBoolean = 'B';
	private static final char typeText = 'A';
	private static final char typeDate = 'D';
	private static final char typeYear = 'Y';

	/**
	 * Codes returned by getBetriebssystem for the platform found in os.name.
	 */
	private static final String osCodeWindows = "01";
	private static final String osCodeMac = "02";
	private static final String osCodeOther = "03";
	
	private static final String datePattern = "yyyyMMdd";
	private static final String dateTimePattern = "dd.MM.yyyy / HH:mm:ss";
	private static final String isoDatePattern = "yyyy-MM-dd";
	private static final String timePattern = "HH:mm:ss";
	private static final String isoTimestampPattern = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
	/**
	 * Supports all the optimizable types (number, date, year, boolean, etc).
	 * Parses and formats
	 * value according to type.
	 * 
	 * @param type
	 *            The type of value to be formatted.
	 * @param value
	 *            The value to be formatted.
	 * @return A string with the compactly formatted value (if possible).
	 */
	public static String formatValue(String type, String value, String maxLength) {

		// Null or empty type returns the marker "Fehler"; an unknown first character gives
		// "Fehler: falscher Typ".
		String retVal = "";

		if ((type == null) || (type.length() == 0))
			return "Fehler";

		switch (type.charAt(0)) {

			case typeNumber:
				retVal = formatNumber(value);
				break;

			case typeYear:
				retVal = formatYear(value);
				break;
	
			case typeReference:
				retVal = formatReference(value);
				break;
	
			case typeWhole:
				retVal = formatDecimal(value);
				break;
	
			case typeBoolean:
				retVal = formatBoolean(value);
				break;
	
			case typeDate:
				retVal = formatDate(value);
				break;
	
			case typeText:
				// maxLength is used only for text and must be numeric; with "5", the value
				// "abcdefg" is cut to "abcde" before quoting.
				if ((maxLength != null) && (maxLength.length() > 0)) {
					int maxLen = (new Integer(maxLength)).intValue();
					if (value.length() > maxLen) {
						logger.warn("Text wird abgeschnitten auf " + maxLength + " Zeichen: " + value);
						value = value.substring(0, maxLen);
						logger.warn(" --> " + value);
					}
				}
				retVal = quoteText(value);
				break;
	
			default:
				retVal = "Fehler: falscher Typ";
		}

		return retVal;
	}

	public static String formatValue(String type, String value) {
		return formatValue(type, value, "");
	}

	/**
	 * Apostrophes used as thousands separators are removed first, so "1'234.50" becomes 1234.5;
	 * the pattern drops trailing zeros and keeps up to 24 fraction digits, with the default
	 * locale's decimal separator. An empty result after removal is returned as is.
	 */
	private static String formatNumber(String value) {

		//first remove all apostrophes:
		StringTokenizer st = new StringTokenizer(value, "'");
		String collect = "";
		while (st.hasMoreElements())
			collect = collect + st.nextElement();

		if (collect.length() > 0) {
			double v = 0;
			try {
				v = Double.parseDouble(collect.toString());
				DecimalFormat df = new DecimalFormat("#.########################");
				collect = df.format(v);
			} catch (Exception e) {
				logFormatError("Nummer", value);
				collect = "FEHLER";
			}
		}

		return collect;
	}

	/**
	 * Pads to four digits, so "98" becomes "0098"; anything not an integer becomes "FEHLER".
	 */
	private static String formatYear(String value) {

		Integer v = null;
		String retVal = null;
		DecimalFormat df = new DecimalFormat("0000");

		try {
			v = new Integer(value);
			retVal = df.format(v);

		} catch (Exception e) {
			logFormatError("Jahr", value);
			retVal = "FEHLER";
		}

		return retVal;
	}

	/**
	 * Removes sign, apostrophe, dot and comma characters, e.g. "12.345-6" becomes "123456"; the
	 * remaining characters must be digits or the result is "FEHLER".
	 */
	private static String formatReference(String value) {

		// The BigInteger is built only to check that the remaining characters form an integer, and
		// an empty remainder is returned unchanged.
		StringTokenizer st = new StringTokenizer(value, "+-'.,");
		String collect = "";
		while (st.hasMoreElements())
			collect = collect + st.nextElement();

		if (collect.length() > 0) {
			try {
				new java.math.BigInteger(collect);
			} catch (Exception e) {
				logFormatError("Referenz", value);
				collect = "FEHLER";
			}
		}

		return collect;
	}

	/**
	 * Whole numbers follow the same rules as the number type.
	 */
	private static String formatDecimal(String value) {
		return formatNumber(value);
	}

	/**
	 * Accepted spellings are passed through unchanged, not normalized, so "J" stays "J"; any other
	 * value such as "yes" becomes "Fehler".
	 */
	private static String formatBoolean(String value) {

		if (!value.equals("true") && !value.equals("false") && !value.equals("0") && !value.equals("1")
			&& !value.equals("T") && !value.equals("J") && !value.equals("Y")) {
			logFormatError("Boolean", value);
			value = "Fehler";
		}

		return value;
	}

	/**
	 * Doubles each quote and wraps the value in quotes when it holds a quote or a semicolon, so
	 * a"b becomes "a""b" and a;b becomes "a;b".
	 */
	private static String quoteText(String value) {
		boolean wrap = false;

		if (value.indexOf("\"") >= 0) {
			value = value.replaceAll("\"", "\"\"");
			wrap = true;
		}

		if (value.indexOf(";") >= 0)
			wrap = true;

		if (wrap)
			value = "\"" + value + "\"";

		return value;
	}

	/**
	 * An unparsable date returns an empty string, not an error marker, and nothing is logged.
	 */
	private static String formatDate(String value) {

		DateValue date = DateValue.parse(value);
		if (date == null)
			return "";
		else
			return formatWithPattern(date.getTime(), datePattern);
	}

	/**
	 * A new SimpleDateFormat is made per call with the default locale and time zone.
	 */
	private static String formatWithPattern(Date d, String pattern) {

		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		return sdf.format(d);
	}

	//--------------------------------------------------------------------------
	// Functions
	//--------------------------------------------------------------------------

	//returns the os (win, mac, other)
	public static String getBetriebssystem() {
		// Only the prefix of os.name counts, so "Windows 10" gives "01" and any platform that does
		// not start with "Win" or "Mac" gives "03".
		String os = System.getProperty("os.name");
		logger.info("Betriebssystem: " + os);
		if (os.startsWith("Win"))
			return osCodeWindows;
		else if (os.startsWith("Mac"))
			return osCodeMac;
		else
			return osCodeOther;
	}

	//returns current date with "datePattern"
	public static String getCurrentDate() {
		return formatWithPattern(new Date(), datePattern);
	}

	//returns current date and time with "dateTimePattern"
	public static String getCurrentDateAndTime() {
		// Uses the PDF embedder's time, not the system clock used by getCurrentDate.
		return formatWithPattern(TaxManager.getInstance().getPdfEmbedder().getTime(), dateTimePattern);
	}

	//returns the program version, quoted if necessary
	public static String getProgrammVersion() {
		// The model name is quoted by the same rules as text values.
		return quoteText(TaxManager.getInstance().getTaxModelName());
	}

	private static void logFormatError(String targetType, String value) {
		logger.error("BARCODEFEHLER: " + value + " ist nicht vom Typ " + targetType);
	}

	//--------------------------------------------------------------------------
	// evaluateForm(...): runs form conditions
	//--------------------------------------------------------------------------

	//evaluates the form's status check without a form instance
	public static boolean evaluateForm(String formId) {

		// Returns true for an empty id, a missing status check or any exception, so only a check
		// that returns false yields false.
		logger.debug("evaluateForm " + formId);

		if (!StringUtils.isNotEmpty(formId))
			return true;

		StatusCheck c = null;
		try {
			c = TaxManager.getInstance().getTaxModelData().getStatusCheck(formId);
			if (c == null)
				return true;
			return c.check(null);
		} catch (Exception e) {
			logger.debug(formId + " Konsolenaufruf!");
			return true;
		}
	}

	//evaluates the form's status check for the form instance matching the path
	public static boolean evaluateForm(String formId, String path) {
		// The instance chosen is the first whose element path is a prefix of path, e.g. "a/b" for
		// "a/b/c"; with no match, or with an empty path, the check runs with null.
		logger.debug("Path:" + path);

		FormInstance formInst = null;

		if (!StringUtils.isNotEmpty(formId))
			return true;

		if (StringUtils.isNotEmpty(path)) {
			Form fDef = TaxManager.getInstance().getTaxModelData().getForm(formId);
			Iterator it = TaxManager.getInstance().getTaxModelData().getFormInstances(fDef);
			while (it.hasNext()) {
				formInst = (FormInstance) it.next();			
				if (path.startsWith(formInst.getElement().getPath()))
					break;
				formInst = null;
			}
		}
		logger.debug("FormInstance: " + formInst);

		StatusCheck c = null;
		try {
			c = TaxManager.getInstance().getTaxModelData().getStatusCheck(formId);
			if (c == null)
				return true;
			return c.check(formInst);
		} catch (Exception e) {
			logger.debug(formId + " Konsolenaufruf!");
			return true;
		}
	}

	//--------------------------------------------------------------------------
	// try2FormatValue
	//--------------------------------------------------------------------------

	public static String try2FormatValue(String value, String pattern) {
		return try2FormatValue(value, pattern, "");
	}

	/**
	 * Only the type "DATE" is reformatted; other types and unparsable dates return the value
	 * unchanged.
	 */
	public static String try2FormatValue(String value, String pattern, String type) {
		if ("DATE".equals(type)) {
			DateValue date = DateValue.parse(value);
			if (date == null)
				return value;
			else
				return formatWithPattern(date.getTime(), pattern);
		} else
			return value;
	}

	//returns current running date
	public static String getErstellungsdatum() {
		// Uses the system clock, while the three print helpers below use the PDF embedder's time.
		return formatWithPattern(new Date(), isoDatePattern);
	}

	public static String getDruckdatum() {
		return formatWithPattern(TaxManager.getInstance().getPdfEmbedder().getTime(), isoDatePattern);
	}

	public static String getDruckzeit() {
		return formatWithPattern(TaxManager.getInstance().getPdfEmbedder().getTime(), timePattern);
	}

	/**
	 * Includes milliseconds and a literal Z after the time.
	 */
	public static String getDruckdatumzeit() {
		return formatWithPattern(TaxManager.getInstance().getPdfEmbedder().getTime(), isoTimestampPattern);
	}

	//function-id or system-property
	public static String getFunctionId(String id, String param) {
		
		// The fixed ids are checked first, so a system property with one of those names is never
		// read; an id matching neither gives "INVALID FUNCTIONID".
		if (id.equals("erstellungsdatum"))
			return getErstellungsdatum();
		else if (id.equals("druckdatum"))
			return getDruckdatum();
		else if (id.equals("druckzeit"))
			return getDruckzeit();
		else if (id.equals("druckdatumzeit"))
			return getDruckdatumzeit();
		else if (id.equals("betriebssystem"))
			return getBetriebssystem();
		else if (id.equals("programmversion"))
			return getProgrammVersion();

		//otherwise look into system properties
		else if (System.getProperty(id) != null)
			return System.getProperty(id);
		else
			return "INVALID FUNCTIONID";
	}

}
