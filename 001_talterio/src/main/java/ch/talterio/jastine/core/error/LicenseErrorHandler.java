package ch.talterio.jastine.core.error;

import ch.talterio.jastine.core.LicenseException;
import ch.talterio.jastine.persistence.file.FileHandle;
import ch.talterio.jastine.persistence.file.FileStorage;
import ch.talterio.jastine.persistence.files.FileManager;
import ch.talterio.jastine.pub.gr.nat.LicenseMonitor;
import ch.talterio.jfw.JfwApplication;
import ch.talterio.jfw.MessageUtil;

import org.apache.log4j.Logger;

/**
 * File operations of gr.nat behind the licence count: a new return may be made only while the
 * licence allows one more, and a new return that is saved counts as created. Problems with the
 * licence control files are shown to the user.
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
			if (monitor.mayCreateReturn()) {
				return true;
			}
			MessageUtil.showError(JfwApplication.thisApp.getParentFrame(), "_LizenzAnzahlErreicht", (Object[]) null);
		} catch (LicenseException e) {
			handle(e);
		}
		return false;
	}

	/** Saves the return; a new one needs a free return of the licence and is counted when saved. */
	@Override
	public boolean save(FileHandle fileHandle) {
		boolean created = fileHandle.isNew();
		if (created && !checkLicense()) {
			return false;
		}
		if (!super.save(fileHandle)) {
			return false;
		}
		if (created) {
			try {
				monitor.incrementCreated();
			} catch (LicenseException e) {
				handle(e);
			}
		}
		return true;
	}

	/** Tells the user of a problem with the licence control files. */
	public void handle(LicenseException e) {
		LOG.error(e.getMessage(), e);
		MessageUtil.showError(JfwApplication.thisApp.getParentFrame(), "_LizenzFehler", new Object[] {e.getMessage()});
	}
}
