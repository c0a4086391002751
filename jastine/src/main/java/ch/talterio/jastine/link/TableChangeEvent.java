package ch.talterio.jastine.link;

/**
 * Sent before (kind 5) and after (kind 6) a row is added to a table, so that listeners hold back
 * their updates in between.
 */
public class TableChangeEvent extends HistoryEvent {

	public TableChangeEvent(String tableId) {
		super(tableId);
	}

	public void setKey(String key) {
		setPath(key);
	}
}
