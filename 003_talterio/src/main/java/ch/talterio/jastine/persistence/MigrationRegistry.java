package ch.talterio.jastine.persistence;

import ch.talterio.jfw.Version;

import java.util.Map;
import java.util.TreeMap;

/**
 * The converters that read tax files written in an older file format version; each is
 * registered for the version whose files it reads.
 */
public class MigrationRegistry {

	/**
	 * A TreeMap keeps versions sorted, which needs Version to be comparable. Registering a version
	 * again replaces its converter.
	 */
	private static final Map<Version, Class> CONVERTERS = new TreeMap<Version, Class>();

	public static synchronized void register(Version version, Class converter) {
		CONVERTERS.put(version, converter);
	}

	/** The converter for files of the version, or null when none is registered. */
	public static synchronized Class getConverter(Version version) {
		return CONVERTERS.get(version);
	}
}
