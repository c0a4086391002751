package ch.talterio.jastine.startpanel;

/**
 * Controller of the start panel (StartPanel2): carries out what the user chose in a section.
 */
public interface LocaleSwitchable {

	enum StartPanelAction {
		OEFFNEN, MIGRIEREN, LOESCHEN, NEU, BEENDEN
	}

	/**
	 * @param args null, or the selected entry as the only element
	 */
	void performAction(StartPanelAction action, Object[] args);
}
