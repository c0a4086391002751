package ch.talterio.feature.state;

import ch.talterio.jastine.pub.config.ConfigKey;
import ch.talterio.jfw.UserSettings;

/** Whether the program's fiduciary feature (module) is switched on (setting ConfigKey.FIDUCIARY_MODULE). */
public final class FeatureState {

	private static final FeatureState INSTANCE = new FeatureState();

	private FeatureState() {
	}

	public static FeatureState getInstance() {
		return INSTANCE;
	}

	/** @param defaultValue the answer when the setting is not there */
	public boolean isEnabled(boolean defaultValue) {
		// The default applies only when the setting is absent; a stored value wins.
		return UserSettings.getInstance().getBoolean(ConfigKey.FIDUCIARY_MODULE, defaultValue);
	}
}
