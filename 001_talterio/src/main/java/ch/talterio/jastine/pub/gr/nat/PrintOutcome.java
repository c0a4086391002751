package ch.talterio.jastine.pub.gr.nat;

/**
 * Ergebnis eines Druckauftrags der Steuererklärung: ob gedruckt wurde (mit Datei-Ausgabe, nur
 * Registrierung), ob die Prüfung lief und ob sie Fehler fand. Ein Druck der geprüften Erklärung
 * ohne Fehler schliesst die Steuererklärung ab.
 */
public class PrintOutcome {

	private boolean printed;
	private boolean hasErrors;
	private boolean validated;

	/** Hält einen erfolgten Druck fest (Datei-Ausgabe und Nur-Registrierung ändern den Abschluss nicht). */
	public void set(boolean fileOutput, boolean hasErrors, boolean registrationOnly, boolean validated) {
		this.printed = true;
		this.hasErrors = hasErrors;
		this.validated = validated;
	}

	/** true, wenn die geprüfte Erklärung ohne Fehler gedruckt wurde. */
	public boolean isCompleted() {
		return printed && validated && !hasErrors;
	}
}
