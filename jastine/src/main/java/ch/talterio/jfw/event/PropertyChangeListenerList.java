package ch.talterio.jfw.event;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

/**
 * A list of property-change listeners to which an event is fired; each listener is held once.
 */
public class PropertyChangeListenerList {

	private final List<PropertyChangeListener> listeners = new ArrayList<PropertyChangeListener>();

	public synchronized void add(PropertyChangeListener listener) {
		// A null listener is ignored, and duplicates are found with equals.
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public synchronized void remove(PropertyChangeListener listener) {
		listeners.remove(listener);
	}

	/** Sends the change to every listener, in the order they were added. */
	public void fire(Object source, String propertyName, Object oldValue, Object newValue) {
		PropertyChangeListener[] copy;
		synchronized (this) {
			// Copied under the lock and fired outside it, so listeners can add or remove during
			// fire; a listener that throws stops the rest.
			copy = listeners.toArray(new PropertyChangeListener[listeners.size()]);
		}
		// One event object serves all listeners, and it is fired even when the old and new values
		// are equal.
		PropertyChangeEvent event = new PropertyChangeEvent(source, propertyName, oldValue, newValue);
		for (PropertyChangeListener l : copy) {
			l.propertyChange(event);
		}
	}
}
