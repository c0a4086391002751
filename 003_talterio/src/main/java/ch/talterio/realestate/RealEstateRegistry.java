package ch.talterio.realestate;

import java.util.ArrayList;

/**
 * Entries taken over provisionally into the current return (e.g. from an electronic tax
 * statement) that belong to the forms WA, DA, SA and EA; deleting one of these forms clears
 * them (see Start.deleteForm).
 */
public final class RealEstateRegistry {

	private static RealEstateRegistry instance;

	private final ArrayList entries = new ArrayList();

	private RealEstateRegistry() {
	}

	/**
	 * Synchronized, so two threads asking first still get the same instance.
	 */
	public static synchronized RealEstateRegistry getInstance() {
		if (instance == null) {
			instance = new RealEstateRegistry();
		}
		return instance;
	}

	/** The entries (the list itself, not a copy). */
	public ArrayList getEntries() {
		// Changes through the returned list change the registry; clearEntries empties this same
		// list.
		return entries;
	}

	public void clearEntries() {
		entries.clear();
	}
}
