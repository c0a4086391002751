package ch.talterio.jastine.pub.gr.jur;

/**
 * Kennung der Programmversion für Framework und Aktualisierungsprüfung: der Name der
 * Konfiguration des Programms (ohne Jahr, gleich in jeder Periode).
 */
public final class AppVersion {

	public static final String CURRENT = "softaxgrjp.config";

	/**
	 * Holds only the constant; no instances.
	 */
	private AppVersion() {
	}
}
