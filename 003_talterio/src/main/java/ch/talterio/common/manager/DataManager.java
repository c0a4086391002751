package ch.talterio.common.manager;

import ch.talterio.jastine.Core;
import ch.talterio.jastine.pub.startpanel.Start;

/** Tells the program that the open return's data was changed outside the forms (e.g. personal data). */
public class DataManager {

	private static final DataManager INSTANCE = new DataManager();

	public static DataManager getInstance() {
		return INSTANCE;
	}

	public void update() {
		// Without an open return, only the title and the status are refreshed.
		if (Core.getInstance().getFormData() != null) {
			Core.getInstance().getFormData().setChanged();
		}
		// Refreshed after the data is marked changed, so they can show it.
		Start.getInstance().updateTitle();
		Start.getInstance().refreshStatus();
	}
}
