package ch.talterio.jastine.validation;

import ch.talterio.jfw.ui.html.HtmlElement;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The messages of one kind (errors or warnings) of the last validation, each with the links to the
 * fields it concerns. Listeners are told of every change.
 */
public class ValidationMessages {

	/** One message: its text and its links ({@code <a href="jump://path/">}). */
	public static class Entry {
		private final String text;
		private final HtmlElement[] links;

		public Entry(String text, HtmlElement[] links) {
			this.text = text;
			this.links = links;
		}

		public String getText() {
			return text;
		}

		public HtmlElement[] getLinks() {
			return links;
		}

		/** The path of the element the first link leads to ({@code jump://<path>/}), or null. */
		public String getTargetPath() {
			// Null when there are no links, or when the first link has no href.
			if (links == null || links.length == 0 || links[0].getAttribute("href") == null) {
				return null;
			}
			String href = links[0].getAttribute("href").toString();
			return href.substring(7, href.length() - 1);
		}

		@Override
		public String toString() {
			return text;
		}
	}

	/**
	 * entries and saved swap lists. saved holds the list that the last clear removed.
	 */
	private List<Entry> entries = new ArrayList<Entry>();
	private List<Entry> saved = new ArrayList<Entry>();
	private final List<ChangeListener> listeners = new ArrayList<ChangeListener>();

	public int size() {
		return entries.size();
	}

	public Entry get(int index) {
		return entries.get(index);
	}

	/**
	 * Does not notify listeners, so callers call refresh after adding.
	 */
	public void add(Entry entry) {
		entries.add(entry);
	}

	/** Removes all messages; {@link #restore()} brings them back. */
	public void clear() {
		// The old list itself is kept, not copied. Clearing twice in a row leaves saved empty, and
		// the first list is lost.
		saved = entries;
		entries = new ArrayList<Entry>();
		refresh();
	}

	/** Brings back the messages removed by the last {@link #clear()}. */
	public void restore() {
		// With nothing saved the current entries stay. A second restore in a row then only
		// notifies.
		if (!saved.isEmpty()) {
			entries = saved;
			saved = new ArrayList<Entry>();
		}
		refresh();
	}

	/** Tells the listeners that the messages changed. */
	public void refresh() {
		ChangeEvent e = new ChangeEvent(this);
		// Iterates over a copy, so a listener may add listeners while being notified.
		for (ChangeListener l : new ArrayList<ChangeListener>(listeners)) {
			l.stateChanged(e);
		}
	}

	public void addChangeListener(ChangeListener listener) {
		listeners.add(listener);
	}
}
