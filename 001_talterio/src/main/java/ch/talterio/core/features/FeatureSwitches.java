package ch.talterio.core.features;

import ch.talterio.jfw.Settings;

/**
 * Feature switches of the program (context switch, help/new/delete buttons). A switch is kept as a
 * setting of the running program, so the parts that build the buttons read it from there.
 */
public final class FeatureSwitches {

	private static FeatureSwitches instance;

	private FeatureSwitches() {
	}

	public static synchronized FeatureSwitches getInstance() {
		if (instance == null) {
			instance = new FeatureSwitches();
		}
		return instance;
	}

	public void set(String name, boolean on) {
		Settings.getInstance().setBoolean(name, on);
	}
}
