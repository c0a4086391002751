package ch.talterio.data;

import java.util.ArrayList;

/**
 * Entries taken over provisionally into the current return (e.g. from an electronic tax
 * statement) that still belong to the forms WA, WC, SA and EA; removing one of these forms clears
 * them.
 */
public final class TemporaryEntries {

	private static TemporaryEntries instance;

	private final ArrayList entries = new ArrayList();

	private TemporaryEntries() {
	}

	public static synchronized TemporaryEntries getInstance() {
		if (instance == null) {
			instance = new TemporaryEntries();
		}
		return instance;
	}

	/** The entries (the list itself, not a copy). */
	public ArrayList getEntries() {
		return entries;
	}

	public void clear() {
		entries.clear();
	}
}
