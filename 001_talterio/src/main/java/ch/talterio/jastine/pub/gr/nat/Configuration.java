package ch.talterio.jastine.pub.gr.nat;

import ch.talterio.jfw.JfwApplication;

import java.io.File;

/**
 * Configuration of gr.nat: the program settings ({@link ch.talterio.jfw.Configuration}) with the
 * checks and switches the program asks for.
 */
public class Configuration extends ch.talterio.jfw.Configuration {

	/** Setting: new returns are created for persons with wealth (more forms). */
	public static final String WEALTHY_PERSON_KEY = "jastine.pub.wealthyperson";
	/** Setting of the framework's public defaults: fiduciary functions (batch deadline extension). */
	public static final String FIDUCIARY_ENABLED_KEY = "fiduciary.enabled";
	/** Setting: the upload of returns is switched off. */
	public static final String UPLOAD_DISABLED_KEY = "esoftax.upload.disabled";

	private static Configuration instance;

	protected Configuration() {
	}

	/**
	 * Made on first use; synchronized so two threads cannot create two instances.
	 */
	public static synchronized Configuration getInstance() {
		if (instance == null) {
			instance = new Configuration();
		}
		return instance;
	}

	/**
	 * The program can run when its directory for settings and resources exists (it is created if
	 * missing) and can be written.
	 */
	public boolean isValid() {
		// Without a running application or an application directory, the program cannot run.
		String dir = JfwApplication.thisApp == null ? null : JfwApplication.thisApp.getAppDir();
		if (dir == null) {
			return false;
		}
		File f = new File(dir);
		// Creates the directory when it is missing, so this check changes the disk. If creating it
		// fails, the configuration is not valid.
		if (!f.isDirectory() && !f.mkdirs()) {
			return false;
		}
		return f.canWrite();
	}

	public boolean isWealthyPerson() {
		return getBoolean(WEALTHY_PERSON_KEY);
	}

	/** The upload settings of the program (this configuration). */
	public Configuration getUploadSettings() {
		// The same object, because upload settings live in the program settings.
		return this;
	}

	/** True when the upload of returns is switched off (setting {@value #UPLOAD_DISABLED_KEY}). */
	public boolean isUploadDisabled() {
		return getBoolean(UPLOAD_DISABLED_KEY);
	}

	public boolean isBatchEnabled() {
		return getBoolean(FIDUCIARY_ENABLED_KEY);
	}
}
