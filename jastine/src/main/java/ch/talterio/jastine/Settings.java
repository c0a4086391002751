package ch.talterio.jastine;

/**
 * Marks a store of the user's settings (SettingsCache keeps them in static caches and writes them
 * through Localization).
 */
public interface Settings {
}
