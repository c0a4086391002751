/*
 * Holds a replaceable item together with the fixed HistoryManager that owns it; neither value is
 * checked, so either may be null.
 */
package ch.talterio.jfw.history;

/**
 * A history entry of a history manager.
 */
public class DefaultHistoryItem implements HistoryItem {

	private final HistoryManager owner;
	private Object item;

	public DefaultHistoryItem(HistoryManager owner, Object item) {
		this.owner = owner;
		setItem(item);
	}

	public HistoryManager getOwner() {
		return owner;
	}

	@Override
	public Object getItem() {
		return item;
	}

	@Override
	public void setItem(Object item) {
		this.item = item;
	}
}
