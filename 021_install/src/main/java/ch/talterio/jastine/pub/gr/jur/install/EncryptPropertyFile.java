/*
 * Loads the properties file named by the $FILE_TO_ENCRYPT$ variable, sets its data, host, port and
 * Locale keys from installer variables, and stores it back to the same path: as plain text on Mac
 * systems, otherwise through IAEncryptableOutputStream. Only install does work.
 */
package ch.talterio.jastine.pub.gr.jur.install;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.NonfatalInstallException;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

/*
 * Diese Klasse dient zum Setzen von Variablen in einer Properties-Datei.
 */
public class EncryptPropertyFile extends CustomCodeAction {
	private static final String DEST_VAR_NAME = "$FILE_TO_ENCRYPT$";

	public void install(InstallerProxy ip) throws InstallException {
		String destination = null;
		Properties applicationProperties = new Properties();
		
		String data = ip.substitute("$INSTALL_FOLDER_DATA$");
		String host = ip.substitute("$HOST$");
		String port = ip.substitute("$PORT$");
		String locale = ip.substitute("$INSTALLER_LOCALE$");

		try {
			destination = ip.substitute(DEST_VAR_NAME);
			applicationProperties.load(new FileInputStream(destination));
			applicationProperties.setProperty("data", data);
			applicationProperties.setProperty("host", host);
			applicationProperties.setProperty("port", port);
			// The installer locale gets a fixed country suffix, so an installer locale of de is
			// stored as de_CH.
			applicationProperties.setProperty("Locale", locale + "_CH");
			// The output stream is opened only after load has read the old entries, because
			// opening it truncates the file.
			FileOutputStream file = new FileOutputStream(destination);

			if (System.getProperty("os.name").startsWith("Mac")) {
				applicationProperties.store(file, null);

				file.close();
			} else {
				IAEncryptableOutputStream encrypt = new IAEncryptableOutputStream(
						file, new IAPassword());

				applicationProperties.store(encrypt, null);

				encrypt.close();
			}

		} catch (Exception ioe) {
			System.out.println("Destination = " + destination);

			// Any failure, such as a missing destination file, becomes a nonfatal install error
			// carrying the exception's message.
			throw new NonfatalInstallException(ioe.getMessage());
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

}
