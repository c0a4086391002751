package ch.talterio.jastine.pub.gr.jur;

import ch.talterio.jastine.pub.config.PublicConfig;
import ch.talterio.jastine.pub.gr.jur.license.LicenseInfo;

import java.io.File;

/**
 * Einstellungen der Dokumente des Programms: Speicherverzeichnis und Dateityp der laufenden Periode
 * (aus der öffentlichen Konfiguration) und die Ausgabe (Standard oder lizenziert).
 */
public class DocumentSettings {

	private static DocumentSettings instance = null;

	private DocumentSettings() {
	}

	public static synchronized DocumentSettings getInstance() {
		// synchronized makes concurrent first calls share one instance.
		if (instance == null) {
			instance = new DocumentSettings();
		}
		return instance;
	}

	/** Das Speicherverzeichnis der Steuererklärungen. */
	public File getSaveDirectory() {
		String dir = PublicConfig.getInstance().getProperty("_SaveDir");
		// Without _SaveDir the directory is null, and isValid is false.
		return dir == null ? null : new File(dir);
	}

	/** Der Dateityp (die Endung) der Steuererklärungen der laufenden Periode. */
	public String getFileType() {
		return PublicConfig.getInstance().getProperty("jastine.pub.filetyp");
	}

	/**
	 * Gültig sind die Einstellungen, wenn ein Dateityp gesetzt ist und das Speicherverzeichnis
	 * besteht oder angelegt werden kann.
	 */
	public boolean isValid() {
		File dir = getSaveDirectory();
		// Side effect: a missing directory is created. The file type is checked first, so nothing
		// is created without one; a directory that cannot be created makes the settings invalid.
		return getFileType() != null && dir != null && (dir.isDirectory() || dir.mkdirs());
	}

	/** Die Standardausgabe läuft ohne gültige Lizenz (Lizenznehmer "Standard"). */
	public boolean isStandardMode() {
		// Judged by the licensee's name, whereas LicenseChecker judges by the licensee number.
		return LicenseInfo.DEFAULT_LICENSEE.equals(LicenseInfo.getInstance().getValue(LicenseInfo.LICENSEE_KEY));
	}
}
