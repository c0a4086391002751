package ch.talterio.model.validation;

import ch.talterio.jfw.ui.html.LinkElement;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The messages of one kind (errors or warnings) of the last validation, each with the links to the
 * fields it concerns. Listeners are told of every change.
 */
public class ValidationMessageList {

	/** One message: its text and its links ({@code <a href="jump://path/">}). */
	public static class Message {
		private final String text;
		private final LinkElement[] links;

		public Message(String text, LinkElement[] links) {
			this.text = text;
			this.links = links;
		}

		public String getText() {
			return text;
		}

		public LinkElement[] getLinks() {
			return links;
		}

		@Override
		public String toString() {
			return text;
		}
	}

	private List<Message> messages = new ArrayList<Message>();
	private List<Message> saved = new ArrayList<Message>();
	private final List<ChangeListener> listeners = new ArrayList<ChangeListener>();

	public int size() {
		return messages.size();
	}

	public Message getMessage(int index) {
		return messages.get(index);
	}

	public void add(Message message) {
		messages.add(message);
	}

	/** Removes all messages; {@link #restore()} brings them back. */
	public void clear() {
		saved = messages;
		messages = new ArrayList<Message>();
		refresh();
	}

	/** Brings back the messages removed by the last {@link #clear()}. */
	public void restore() {
		if (!saved.isEmpty()) {
			messages = saved;
			saved = new ArrayList<Message>();
		}
		refresh();
	}

	/** Tells the listeners that the messages changed. */
	public void refresh() {
		ChangeEvent e = new ChangeEvent(this);
		for (ChangeListener l : new ArrayList<ChangeListener>(listeners)) {
			l.stateChanged(e);
		}
	}

	public void addChangeListener(ChangeListener listener) {
		listeners.add(listener);
	}
}
