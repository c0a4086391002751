package ch.talterio.jastine.pub.gr.nat.resource;

import ch.talterio.core.resource.Resource;
import ch.talterio.jastine.model.Context;
import ch.talterio.jfw.types.date.CalendarDate;

/**
 * Klasse für die Verwaltung der für die Übermittlung relevanten statischen
 * Felder.
 */
public class TransmissionData implements Resource {

	StaticElementAccessor accessor;

	public TransmissionData(Context wizardContext) {
		accessor = new StaticElementAccessor(wizardContext);
	}

	/**
	 * Transmissionsdatensatz der Steuererklärung.
	 */
	public CalendarDate getTransmission() {
		return accessor.getTypedField("MDT_DTransmission");
	}

	public void setTransmission(CalendarDate transmission) {
		accessor.setField("MDT_DTransmission", transmission);
	}

	/**
	 * Transaktionsnummer der Übermittlung.
	 */
	public String getTransactionNumber() {
		return accessor.getStringField("MDT_CTransaktionsnummer");
	}

	public void setTransactionNumber(String number) {
		accessor.setField("MDT_CTransaktionsnummer", number);
	}

	/**
	 * Hash der Steuererklärung bei der Übermittlung.
	 */
	public String getTransmissionHash() {
		return accessor.getStringField("MDT_CTransmissionHash");
	}

	public void setTransmissionHash(String hash) {
		accessor.setField("MDT_CTransmissionHash", hash);
	}

	/**
	 * Signatur der Übermittlung: der Hash, unter dem die Steuererklärung übermittelt wurde (leer:
	 * nicht übermittelt).
	 */
	public String getSignature() {
		return getTransmissionHash();
	}

	/**
	 * Gibt den Ort des Hauptsitzes zurück.
	 */
	public String getHeadquartersCity() {
		return accessor.getStringField("MDT_COrtHauptsitz");
	}

	/**
	 * Gibt den Ort zurück.
	 */
	public String getCity() {
		return accessor.getStringField("MDT_COrt");
	}

	/**
	 * Anzeigename der Steuererklärung
	 */
	public String getTaxDisplayName() {
		return accessor.getStringField("MDT_CTaxDisplayName");
	}

	/**
	 * Gibt den Vornamen zurück
	 */
	public String getFirstName() {
		return accessor.getStringField("MDT_CVorname");
	}

	/**
	 * Gibt den Namen zurück.
	 */
	public String getName() {
		return accessor.getStringField("MDT_CName");
	}

	/**
	 * Steuererklärungsart (1a, 1b, 1c, 1e)
	 */
	public String getTaxType() {
		int type = accessor.getIntField("MDT_NArt");
		switch (type) {
		case 3:
			return "1e";
		case 4:
			return "1b";
		case 5:
			return "1c";
		}
		return "1a";
	}

}
