package ch.talterio.jastine.startpanel;

/**
 * Controller of the start panel (MigrationStartPanel): carries out what the user chose in a section.
 */
public interface LocaleSwitchable {

	/**
	 * The start panel's exit button sends BEENDEN with null args.
	 */
	enum StartPanelAction {
		OEFFNEN, MIGRIEREN, LOESCHEN, NEU, BEENDEN
	}

	/**
	 * @param args null, or the selected entry as the only element
	 */
	void performAction(StartPanelAction action, Object[] args);

	/** @param locales the languages offered, by their display name */
	void setLocales(java.util.HashMap<String, java.util.Locale> locales);

	/** Restarts the program in the language with the given display name. */
	void changeLocale(String localeName);
}
