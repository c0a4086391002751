package ch.talterio.jastine.pub.gr.jur.install;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;

/**
 * Contains methods for searching(and copying to a given location) a file ending
 * with .lic in a given folder(which refers to e.g the user's temp directory) or
 * only get the License file name and store the whole path to a given variable,
 * so that it can be used(copied) later in another part of the installation work
 * process
 */
public class License extends CustomCodeAction {

	private static final String DEBUGMODE = "$DEBUGMODE$";
	private static final String INSTALL_DIR = "$USER_INSTALL_DIR$$/$";
	private static final String INSTALL_DIR_OLD = "$OLD_PRODUCT_DIR$";

	private static final String START_DIR = "$STARTDIR$";

	// subfolder where the lic-file is expected (e.g Lizenz)
	private static final String LICENSE_DIR = "$LICENSE_DIR$";

	// variable which holds the name of the lic-file (will be composed of
	// subfolder and filename)
	private static final String LICENSE_TO_INSTALL = "$LICENSE_FILE$";
	private static final String LICENSE_ALREADY_EXISTS = "$LICENSE_ALREADY_EXISTS$";

	// variable which holds the lic-file found in the previous install-folder
	private static final String LICENSE_TO_INSTALL_OLD = "$LICENSE_FILE_OLD$";

	// all found license-files in install directory
	private static final String SAVED_LICENSES = "$SAVED_LICENSES$";

	/**
	 * specifies the subroutine to execute
	 */
	private static final String JOB_TO_DO = "$LICENSE_JOB_TO_DO$";

	/**
	 * search for license in license-folder and save it to variable
	 */
	private static final String JOB_TYPE_SET_LICNAME = "getLicenseName";

	/**
	 * search for license file in previous install-folder and save it to
	 * variable
	 */
	private static final String JOB_TYPE_SET_LICNAME_OLD = "getLicenseNameOld";

	/**
	 * deletes all license-files in target directory
	 */
	private static final String JOB_TYPE_DELETE_LICENSES = "deleteLicenses";

	/**
	 * saves all license files in a given folder to SAVED_LICENSES variable for
	 * later use
	 */
	private static final String JOB_TYPE_SAVE_OLD_LICENSES = "saveOldLicenses";

	/**
	 * get all license files(names and content) which formerly have been saved
	 * to an app-variable in SAVED_LICENSES
	 */
	private static final String JOB_TYPE_GET_SAVED_LICENSES = "getSavedLicenses";

	/**
	 * get all license files(names and content) which were present in the
	 * previous install dir(only if lic files have not already been saved to
	 * variable SAVED_LICENSES)
	 */
	private static final String JOB_TYPE_GET_OLD_LICENSES = "getOldLicenses";

	/**
	 * copies a license folder to the install folder (this is used to copy the
	 * complete content of a given folder to the install dir, e.g. license files
	 * and addition data/files)
	 */
	private static final String JOB_TYPE_COPY_LICENSE_FOLDER = "copyLicenseFolder";

	// Custom-Sprachen ------------------------------------------------------
	private static boolean localizationDone = false;
	private String CP_Locales;

	// ------------------------DEBUG-

	private boolean debugMode = false;

	public void install(InstallerProxy ip) throws InstallException {

		// Boolean(String) is true only for "true" ignoring case; any other value, including an
		// unset variable, turns debug output off.
		this.debugMode = new Boolean(ip.substitute(DEBUGMODE)).booleanValue();

		this.CP_Locales = ip.substitute("$CP_LOCALES_ENABLE$");
		initLocalizedStrings(ip);

		// Only the block whose name equals job runs; an unknown or empty job does nothing.
		String job = ip.substitute(JOB_TO_DO);
		if (debugMode) {
			System.out.println("LICENSE_JOB_TO_DO: " + job);
		}
		String oldInstallDir = ip.substitute((INSTALL_DIR_OLD));
		String installDir = ip.substitute((INSTALL_DIR));

		String startDir = ip.substitute(START_DIR);
		String licenseDir = ip.substitute(LICENSE_DIR);
		if (job.equals(JOB_TYPE_SET_LICNAME_OLD)) {

			String dirWithLicense = oldInstallDir;
			if (debugMode) {
				System.out.println("Lizenzverzeichnis: " + dirWithLicense);
			}
			String license = getLicenseFromFolder(dirWithLicense);
			ip.setVariable(LICENSE_TO_INSTALL_OLD, license);
		}
		if (job.equals(JOB_TYPE_SET_LICNAME)) {

			String dirWithLicense = startDir + File.separator + licenseDir;
			if (debugMode) {
				System.out.println("Lizenzverzeichnis: " + dirWithLicense);
			}
			String license = getLicenseFromFolder(dirWithLicense);
			ip.setVariable(LICENSE_TO_INSTALL, license);

			// LICENSE_ALREADY_EXISTS is only ever set to "true", and only when a new license was
			// found and the install folder already holds a .lic file; it is never reset here.
			if (license != null && license.length() > 0) {
				if (licenseExistsInFolder(installDir)) {
					ip.setVariable(LICENSE_ALREADY_EXISTS, "true");
				}
			}

		}
		if (job.equals(JOB_TYPE_DELETE_LICENSES)) {
			deleteLicenses(installDir);
		}
		if (job.equals(JOB_TYPE_SAVE_OLD_LICENSES)) {
			ip.setVariable(SAVED_LICENSES, saveOldLicenses(oldInstallDir));
		}
		if (job.equals(JOB_TYPE_GET_SAVED_LICENSES)) {

			String licenseString = ip.substitute(SAVED_LICENSES);

			// GET_SAVED restores into the new install folder and GET_OLD into the previous one,
			// both from the same SAVED_LICENSES string.
			getSavedLicenses(installDir, licenseString);
		}
		if (job.equals(JOB_TYPE_GET_OLD_LICENSES)) {

			String licenseString = ip.substitute(SAVED_LICENSES);

			getSavedLicenses(oldInstallDir, licenseString);
		}

		if (job.equals(JOB_TYPE_COPY_LICENSE_FOLDER)) {
			copyLicenseFolder(installDir);

		}
	}

	public void uninstall(UninstallerProxy up) throws InstallException {

	}

	public String getUninstallStatusMessage() {
		return "";
	}

	public String getInstallStatusMessage() {

		return "";
	}

	/**
	 * Gets localized String for installer/uninstaller status line and error
	 * messages
	 */
	private void initLocalizedStrings(InstallerProxy ip) {
		// Get the strings only once
		if (!localizationDone && CP_Locales.equalsIgnoreCase("true")) {

		}
		localizationDone = true;
	}

	/**
	 * Kopiert eine Datei von einer beliebigen Quelle auf einen beliebigen Pfad
	 * 
	 * @param fileToCopy
	 *            Quelle
	 * @param destination
	 *            Zielpfad
	 * @throws Exception
	 *             Info Nachricht
	 */
	private void copyFile(File fileToCopy, File destination) throws Exception {

		try {
			if (this.debugMode) {
				System.out.println("copy file from: '" + fileToCopy.getName()
						+ "' to '" + destination.getName());
			}
			FileInputStream fileIn = new FileInputStream(fileToCopy);
			FileOutputStream fileOut = new FileOutputStream(destination);
			byte[] buffer = new byte[2000];
			int length = 0;
			int offset = 0;
			// offset stays 0 because every read fills the buffer from its start; up to 2000 bytes
			// are written per pass until read returns -1.
			while ((length = fileIn.read(buffer)) > -1) {
				fileOut.write(buffer, offset, length);
			}
			fileIn.close();
			fileOut.close();

		} catch (Exception e) {
			System.err.println("Cannot copy file from: '" + fileToCopy.getName()
					+ "' to '" + destination.getName());
			// The cause is wrapped, so callers keep the original exception.
			throw new Exception(e);
		}

	}

	/**
	 * get license name out of a folder(which is expected to contain at least
	 * and at most one *.lic file which will provide information about license
	 * user and validity)
	 * 
	 * @param licenseDir
	 *            the folder to search
	 * @return the path of the first license file found, or an empty string
	 */
	private String getLicenseFromFolder(String licenseDir) {
		String licenseFile = "";
		File licenseFolder = new File(licenseDir);

		if (licenseFolder.exists()) {
			if (debugMode) {
				System.out.println("License-Folder: " + licenseFolder.getPath());
			}
			String licenseName = "";
			try {
				// Listing order is not defined, so with several .lic files any one may be picked.
				// No match, or a null list when the path is not a directory, throws on [0]; this
				// is caught and the empty result is returned.
				licenseName = licenseFolder.list(getLicFileNameFilter())[0];
				licenseFile = licenseDir + File.separator + licenseName;
			} catch (Exception ignore) {

			}

		}
		return licenseFile;
	}

	private boolean licenseExistsInFolder(String dir) {
		File folder = new File(dir);
		// list returns null when dir is missing or not a directory, which counts as no license.
		String[] lics = folder.list(getLicFileNameFilter());
		if (lics != null && lics.length > 0) {
			return true;
		}
		return false;

	}

	private FilenameFilter getLicFileNameFilter() {
		FilenameFilter filter = new FilenameFilter() {
			public boolean accept(File dir, String name) {
				if (name.endsWith(".lic")) {
					return true;
				}
				return false;
			}
		};
		return filter;
	}

	/**
	 * delete licenses from a given directory
	 * 
	 * @param dir
	 *            the directory to delete licenses from
	 * @return true if all licenses could be deleted
	 */
	private boolean deleteLicenses(String dir) {
		boolean ret = true;
		File folder = new File(dir);
		// A missing folder counts as success; every license is attempted even after a failed
		// deletion.
		if (folder.exists()) {

			String[] lics = folder.list(getLicFileNameFilter());
			for (int i = 0; i < lics.length; i++) {

				File lic = new File(folder + File.separator + lics[i]);
				if (debugMode) {
					System.out.println("Lizenz l\u00f6schen: " + lic.getPath());
				}
				if (!lic.delete()) {
					if (debugMode) {
						System.out.println("Fehler beim L\u00f6schen der Lizenz: "
								+ lic.getPath());
					}
					ret = false;
				}
			}
		}
		return ret;
	}

	/**
	 * read license files from a given directory (should be the same as the old
	 * install-folder) and copy them to a temporary-files. Store filename and
	 * temporaryFilename to StringBuffer, each pair separated by ";"
	 * 
	 * @param oldInstallDir
	 *            the directory to read license files from
	 * @return the license names and temporary file paths, separated by ";"
	 */
	private String saveOldLicenses(String oldInstallDir) {
		StringBuffer licenses = new StringBuffer();
		if (debugMode) {
			System.out.println("saveOldLicenses: oldInstallDir= " + oldInstallDir);
		}

		try {
			File dir = new File(oldInstallDir);
			File[] licFiles = null;
			// get license files from old install dir
			if (dir.exists()) {

				licFiles = dir.listFiles(getLicFileNameFilter());
			}

			if (licFiles != null && licFiles.length > 0) {
				// copy old license files to temp files and store licensenames +
				// tempFileNames to licenses
				for (int i = 0; i < licFiles.length; i++) {
					File file = licFiles[i];

					// The license name becomes the temp file prefix; a name ending in ".lic" has
					// at least four characters, above the three that createTempFile requires.
					File tmpFile = File.createTempFile(file.getName(), "");

					copyFile(file, tmpFile);
					licenses.append(file.getName());
					licenses.append(";");
					licenses.append(tmpFile.getAbsolutePath());
					// Result format is name;temp pairs, e.g.
					// "a.lic;/tmp/a.lic123;b.lic;/tmp/b.lic456" for two files.
					if (i < licFiles.length - 1) {
						licenses.append(";");
					}
				}

			}
			// delete old lic files
			deleteLicenses(oldInstallDir);

		} catch (Exception ignore) {
		}
		return licenses.toString();
	}

	/**
	 * read licenses from a data string. Fill that string from the old
	 * install-folder beforehand
	 * 
	 * each license is separated by ";" for the length of 2. The first element
	 * of the length will be the actual licensename (e.g jastine001000.lic) the
	 * second element describes the tempFilepath from where to get the licence
	 * content.
	 * 
	 * @param installDir
	 *            the directory to copy the licenses to
	 */
	private boolean getSavedLicenses(String installDir, String lizenzString) {
		boolean ok = false;
		if (debugMode) {
			System.out.println("getSavedLicenses: installDir= " + installDir);
		}

		if (lizenzString != null) {
			String[] files = lizenzString.split(";");
			// Field 2i is the license name and field 2i+1 its temp path, so an odd field count
			// copies nothing.
			if (files != null && files.length % 2 == 0) {
				int licenseFiles = files.length / 2;
				for (int i = 0; i < licenseFiles; i++) {
					File licFile = new File(installDir + File.separator
							+ files[i << 1]);
					File tmpFile = new File(files[(i << 1) + 1]);

					// Missing temp files and failed copies are skipped silently; a temp file is
					// removed at JVM exit only after it was copied.
					if (tmpFile.exists()) {
						try {
							copyFile(tmpFile, licFile);
							tmpFile.deleteOnExit();
						} catch (Exception ignore) {
						}
					}
				}
			}

		}
		// The result is true whatever was copied.
		ok = true;
		return ok;
	}

	/**
	 * copies all files from a given directory (but only checks inside one
	 * directory) to a new location
	 * 
	 * @param installDir
	 *            the directory to copy the files to
	 */
	private boolean copyLicenseFolder(String installDir) {
		boolean rVal = false;
		try {

			// If TEMP is unset the path begins with "null", listFiles returns null, and nothing is
			// copied.
			File licenseDir = new File(System.getenv("TEMP") + File.separator
					+ "axlic" + File.separator + "Lizenz");
			File[] files = licenseDir.listFiles();
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					// Only top-level entries are copied; a subdirectory cannot be opened by
					// copyFile, so the outer catch ends the loop and false is returned.
					File destination = new File(installDir + File.separator
							+ files[i].getName());
					copyFile(files[i], destination);

					try {
						files[i].delete();
					} catch (Exception e) {
					}

				}
			}

			// File.delete removes only empty directories, so Lizenz and axlic remain if anything
			// is left in them.
			try {
				File licenseParent = licenseDir.getParentFile();
				licenseDir.delete();
				licenseParent.delete();
			} catch (Exception e) {
			}

			rVal = true;
		} catch (Exception e) {
		}
		return rVal;

	}
}
