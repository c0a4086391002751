package ch.talterio.jastine.pub.vs.nat.records;

import ch.talterio.jastine.data.record.AppContext;
import ch.talterio.jfw.ResourceManager;

/**
 * Program 003's part of the record handling: the status line text of a tax return.
 */
public class VsRecordHandler {

	/** The file name of the tax return, "new" for one not yet saved, empty without one. */
	public String getStatusText(AppContext record) {
		if (record == null) {
			return "";
		}
		if (record.getFile() == null) {
			return ResourceManager.getInstance().getString("_menuItemNeu");
		}
		return record.getFile().getName();
	}
}
