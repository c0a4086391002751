package ch.talterio.jfw.binding;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

/**
 * Listeners of bound values, for all properties or one. While notifications are suspended no
 * event is sent; on resume one general event (no property name) is sent if anything changed.
 */
public class BindingChangeSupport {

	/** {listener, property name or null}. */
	private final List<Object[]> listeners = new ArrayList<Object[]>();
	/**
	 * While true, a fire only records that something changed and its source; the last source wins.
	 */
	private boolean suspended;
	private boolean pending;
	private Object lastSource;

	public synchronized void addPropertyChangeListener(PropertyChangeListener l) {
		addPropertyChangeListener(l, null);
	}

	public synchronized void addPropertyChangeListener(PropertyChangeListener l, String propName) {
		listeners.add(new Object[] { l, propName });
	}

	public synchronized void removePropertyChangeListener(PropertyChangeListener l) {
		removePropertyChangeListener(l, null);
	}

	public synchronized void removePropertyChangeListener(PropertyChangeListener l, String propName) {
		for (int i = listeners.size() - 1; i >= 0; i--) {
			Object[] e = listeners.get(i);
			// Removes one matching registration only; a null name matches only registrations for
			// all properties.
			if (e[0] == l && (propName == null ? e[1] == null : propName.equals(e[1]))) {
				listeners.remove(i);
				return;
			}
		}
	}

	/** Tells the listeners of the property (and those of all properties) about a change. */
	public void firePropertyChange(Object source, String propName, Object oldValue, Object newValue) {
		Object[][] copy;
		synchronized (this) {
			if (suspended) {
				pending = true;
				lastSource = source;
				return;
			}
			// Listeners run on a copy and outside the lock, so they may add or remove listeners.
			copy = listeners.toArray(new Object[0][]);
		}
		PropertyChangeEvent ev = new PropertyChangeEvent(source, propName, oldValue, newValue);
		for (Object[] e : copy) {
			// A general event (null property name) reaches every listener.
			if (e[1] == null || propName == null || e[1].equals(propName)) {
				((PropertyChangeListener) e[0]).propertyChange(ev);
			}
		}
	}

	/** Tells all listeners that any value may have changed. */
	public void firePropertyChanges(Object source) {
		firePropertyChange(source, null, null, null);
	}

	public synchronized void suspendNotifications() {
		suspended = true;
	}

	public void resumeNotifications() {
		boolean fire;
		Object source;
		synchronized (this) {
			suspended = false;
			fire = pending;
			source = lastSource;
			// The state is cleared under the lock; the event is sent outside it.
			pending = false;
			lastSource = null;
		}
		// One general event with the last source, however many changes were held back.
		if (fire) {
			firePropertyChanges(source);
		}
	}

	public synchronized boolean isSuspended() {
		return suspended;
	}
}
