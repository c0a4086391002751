package ch.talterio.jastine.pub.gr.jur;

import ch.talterio.jfw.UserSettings;

/**
 * How the program reaches the internet services (the upload): in offline mode (user setting
 * {@code connection.offline}) no connection is attempted and the upload sends the user to the
 * options instead.
 */
public class ConnectionSettings {

	public static final String OFFLINE_KEY = "connection.offline";

	public boolean isOffline() {
		// Read anew on each call; without the setting the program is online.
		return UserSettings.getInstance().getBoolean(OFFLINE_KEY, false);
	}
}
