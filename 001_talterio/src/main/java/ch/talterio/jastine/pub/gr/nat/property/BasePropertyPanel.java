package ch.talterio.jastine.pub.gr.nat.property;

import ch.talterio.jfw.gui.BasePanel;
import ch.talterio.jfw.Localization;
import ch.talterio.jfw.util.PathUtil;

import java.text.DecimalFormat;
import java.text.ParseException;

import org.apache.log4j.Logger;

/**
 * Allgemeine Klasse für die Panels im Dialog Liegenschaften. Die Panels sind
 * hier abgeleitet um gemeinsame Methoden nutzen zu können.
 */
public class BasePropertyPanel extends BasePanel {
  
	final static Logger logger = Logger
			.getLogger("dialoge.liegenschaften.BasisPanel");

	/**
	 * Hilfsmethode um einen String in einen Double-Objekt umzuwandeln. Dabei
	 * wird eine DecimalFormat verwendet.
	 * 
	 * @param inString
	 *            Zu parsender String
	 * @return Das ermittelte Objekt.
	 */
	protected Double parseDoubleObject(String inString) {
		// Never null: empty or invalid text becomes 0.0.
		double value = parseNumber(inString);
		return new Double(value);
	}

	/**
	 * Parst eine Zahl aus einem String. Verwendet wird dabei das zentral
	 * konfigurierte Zahlenformat.
	 * 
	 * @param inString
	 *            Der zu parsende String
	 * @return Ermittelter Wert als primitiver Typ.
	 */
	protected double parseNumber(String inString) {
		try {
			DecimalFormat format = Localization.getInstance().getDecimalFormat();

			// Empty text gives 0 without parsing; unparsable text is logged and also gives 0, so
			// callers cannot tell the cases apart.
			if (PathUtil.hasText(inString)) {
				// DecimalFormat.parse stops at the first invalid character, so "12x" gives 12.
				Number number = format.parse(inString);
				return number.doubleValue();
			} else {
				return 0;
			}
		} catch (ParseException ex) {
			logger.warn(ex.getMessage());
		}

		return 0;
	}
}
