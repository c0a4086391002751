package ch.talterio.jfw.history;

/**
 * An entry of a navigation history; it carries the item (e.g. a page reference) it stands for.
 */
public interface HistoryItem {

	/**
	 * HistoryManager matches entries with equals when unique entries are on.
	 */
	Object getItem();

	void setItem(Object item);
}
