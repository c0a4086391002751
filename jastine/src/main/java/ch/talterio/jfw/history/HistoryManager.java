package ch.talterio.jfw.history;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A back/forward navigation history. {@link #push(HistoryItem)} adds an entry after the current
 * one (dropping the entries ahead); back and forward move the position and let the registered
 * {@link HistoryHandler}s open the entry. Change listeners hear of every change (e.g. to enable
 * the back/forward buttons).
 */
public class HistoryManager {

	private final List<HistoryItem> entries = new ArrayList<HistoryItem>();
	private final List<HistoryHandler> handlers = new ArrayList<HistoryHandler>();
	private final List<ChangeListener> changeListeners = new ArrayList<ChangeListener>();
	private final List<javax.swing.JComponent> backButtons = new ArrayList<javax.swing.JComponent>();
	private final List<javax.swing.JComponent> forwardButtons = new ArrayList<javax.swing.JComponent>();
	/**
	 * -1 means no current entry. After push and open, 0 <= position < entries.size().
	 */
	private int position = -1;
	private boolean navigating;
	private boolean uniqueEntries;

	public HistoryManager() {
	}

	/** The application's history (see {@link ch.talterio.jfw.event.JfwEventManager}). */
	public static HistoryManager getInstance() {
		return ch.talterio.jfw.event.JfwEventManager.getInstance();
	}

	// ------------------------------------------------------------------ entries

	public synchronized void push(HistoryItem item) {
		// A null push is ignored, and listeners are not told.
		if (item == null) {
			return;
		}
		// Drops the entries ahead. With 5 entries at position 2, entries 4 and 3 go, leaving 3.
		while (entries.size() > position + 1) {
			entries.remove(entries.size() - 1);
		}
		if (uniqueEntries) {
			// remove uses equals; the loop drops every earlier copy, including ones before the
			// position, which is reset below.
			while (entries.remove(item)) {
			}
		}
		entries.add(item);
		position = entries.size() - 1;
		fireStateChanged();
	}

	public synchronized HistoryItem getEntry(int index) {
		return index >= 0 && index < entries.size() ? entries.get(index) : null;
	}

	public synchronized int size() {
		return entries.size();
	}

	public synchronized int getPosition() {
		return position;
	}

	/** Moves the position (the entries ahead stay until the next push). */
	public synchronized void setPosition(int position) {
		// Clamped to -1 ... size()-1, so 7 with 3 entries gives 2. Neither listeners nor buttons
		// are told.
		this.position = Math.max(-1, Math.min(position, entries.size() - 1));
	}

	public synchronized void clear() {
		entries.clear();
		position = -1;
		fireStateChanged();
	}

	/** Entries stand once in the history (an entry pushed again moves to the end). */
	public boolean isUniqueEntries() {
		return uniqueEntries;
	}

	public void setUniqueEntries(boolean uniqueEntries) {
		this.uniqueEntries = uniqueEntries;
	}

	// ------------------------------------------------------------------ navigation

	public synchronized boolean canGoBack() {
		// Position 0 has nothing before it. An empty history (-1) also gives false.
		return position > 0;
	}

	public synchronized boolean canGoForward() {
		// With no entries, -1 < -1 is false.
		return position < entries.size() - 1;
	}

	public void goBack() {
		if (canGoBack()) {
			open(position - 1);
		}
	}

	public void goForward() {
		if (canGoForward()) {
			open(position + 1);
		}
	}

	/** Opens the current entry again (e.g. after the page shown before was removed). */
	public void showCurrent() {
		int index;
		synchronized (this) {
			// The position is read under the lock, but open runs outside it so handlers can call
			// back into the manager.
			index = position;
		}
		if (index >= 0 && index < size()) {
			open(index);
		}
	}

	private void open(int index) {
		HistoryItem entry;
		HistoryHandler[] hs;
		// The position moves before the handlers run, so they see the new entry as current.
		// Copying the handlers lets one add or remove handlers meanwhile.
		synchronized (this) {
			position = index;
			entry = entries.get(index);
			hs = handlers.toArray(new HistoryHandler[0]);
		}
		// Set around the handlers so pushes they cause can check isNavigating. It is reset even if
		// a handler throws.
		navigating = true;
		try {
			for (HistoryHandler h : hs) {
				h.openEntry(entry);
			}
		} finally {
			navigating = false;
		}
		// If a handler throws, this is not reached and listeners are not told.
		fireStateChanged();
	}

	/** True while an entry is being opened by back/forward (pushes then are not new steps). */
	public boolean isNavigating() {
		return navigating;
	}

	/** Tells the change listeners about the current state. */
	public void refresh() {
		fireStateChanged();
	}

	// ------------------------------------------------------------------ listeners

	public synchronized void addListener(HistoryHandler handler) {
		// Null and duplicate handlers are ignored.
		if (handler != null && !handlers.contains(handler)) {
			handlers.add(handler);
		}
	}

	public synchronized void removeListener(HistoryHandler handler) {
		handlers.remove(handler);
	}

	public synchronized void addChangeListener(ChangeListener l) {
		// There is no duplicate check, so a listener added twice hears each change twice.
		changeListeners.add(l);
	}

	public synchronized void removeChangeListener(ChangeListener l) {
		changeListeners.remove(l);
	}

	/** A button that goes back: it is enabled while {@link #canGoBack()}. */
	public void registerBackwardButton(javax.swing.JComponent button) {
		synchronized (this) {
			backButtons.add(button);
		}
		// Gives the new button the current state at once.
		updateButtons();
	}

	/** A button that goes forward: it is enabled while {@link #canGoForward()}. */
	public void registerForwardButton(javax.swing.JComponent button) {
		synchronized (this) {
			forwardButtons.add(button);
		}
		updateButtons();
	}

	private void updateButtons() {
		javax.swing.JComponent[] back;
		javax.swing.JComponent[] forward;
		boolean canBack;
		boolean canForward;
		// Lists and states are copied under one lock; the components are changed outside it.
		synchronized (this) {
			back = backButtons.toArray(new javax.swing.JComponent[0]);
			forward = forwardButtons.toArray(new javax.swing.JComponent[0]);
			canBack = canGoBack();
			canForward = canGoForward();
		}
		for (javax.swing.JComponent b : back) {
			b.setEnabled(canBack);
		}
		for (javax.swing.JComponent b : forward) {
			b.setEnabled(canForward);
		}
	}

	protected void fireStateChanged() {
		// Buttons are updated before the listeners run, so listeners see them current.
		updateButtons();
		ChangeListener[] ls;
		synchronized (this) {
			ls = changeListeners.toArray(new ChangeListener[0]);
		}
		ChangeEvent ev = new ChangeEvent(this);
		for (ChangeListener l : ls) {
			l.stateChanged(ev);
		}
	}
}
