package ch.talterio.jastine.core.error;

import ch.talterio.jastine.core.LicenseException;
import ch.talterio.jastine.persistence.file.FileStorage;
import ch.talterio.jastine.persistence.files.FileManager;
import ch.talterio.jastine.pub.gr.nat.LicenseMonitor;
import ch.talterio.jfw.JfwApplication;
import ch.talterio.jfw.MessageUtil;

import org.apache.log4j.Logger;

/**
 * The licence count of gr.nat's file operations: a new return may be made only while the licence
 * allows one more, and a new return counts as created when it is first saved ({@link FileManager#save}).
 * Problems with the licence control files are shown to the user.
 */
public class LicenseErrorHandler extends FileManager {

	private static final Logger LOG = Logger.getLogger("jastine.core.error.LicenseErrorHandler");

	private final LicenseMonitor monitor;

	public LicenseErrorHandler(FileStorage fileType, LicenseMonitor monitor) {
		super(fileType);
		this.monitor = monitor;
	}

	/**
	 * @return true if one more return may be made; otherwise the user is told why not.
	 */
	public boolean checkLicense() {
		try {
			// Only a true answer lets a return be made. A LicenseException also ends in false,
			// after the user has been shown it.
			if (monitor.mayCreateReturn()) {
				return true;
			}
			MessageUtil.showError(JfwApplication.thisApp.getParentFrame(), "_LizenzAnzahlErreicht", (Object[]) null);
		} catch (LicenseException e) {
			handle(e);
		}
		return false;
	}

	/** Counts a new return as created (it has just been saved for the first time). */
	public void countCreated() {
		// A failed count is shown but not rethrown, so the caller goes on as if the return had
		// been counted.
		try {
			monitor.incrementCreated();
		} catch (LicenseException e) {
			handle(e);
		}
	}

	/** Tells the user of a problem with the licence control files. */
	public void handle(LicenseException e) {
		// Logged with its stack trace first; the dialog shows only the message.
		LOG.error(e.getMessage(), e);
		MessageUtil.showError(JfwApplication.thisApp.getParentFrame(), "_LizenzFehler", new Object[] {e.getMessage()});
	}
}
