package ch.talterio.jfw.history;

/**
 * Opens the entry the history moved to (back/forward).
 */
public interface HistoryHandler {

	/**
	 * Runs outside the manager's lock, after the position has already moved to entry.
	 */
	void openEntry(HistoryItem entry);
}
