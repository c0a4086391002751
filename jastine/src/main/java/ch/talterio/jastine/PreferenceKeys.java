package ch.talterio.jastine;

/**
 * Common type of the interfaces that name the preference keys (settings keys) of a window or a
 * feature; each such interface adds its keys as constants.
 */
public interface PreferenceKeys {
}
