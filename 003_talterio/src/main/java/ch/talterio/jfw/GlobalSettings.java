package ch.talterio.jfw;

/**
 * Another name of the program settings (part 003's options dialog: backup, restore, resetGroup, save): the
 * same store as {@link Settings}.
 */
public class GlobalSettings extends Settings {

	private static GlobalSettings instance;

	protected GlobalSettings() {
	}

	public static synchronized GlobalSettings getInstance() {
		// Created on the first call under the class lock, so concurrent first calls share one
		// instance.
		if (instance == null) {
			instance = new GlobalSettings();
		}
		return instance;
	}
}
