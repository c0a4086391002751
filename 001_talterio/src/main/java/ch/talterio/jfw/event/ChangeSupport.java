package ch.talterio.jfw.event;

import java.beans.PropertyChangeListener;

/**
 * The property-change listeners of a model under the name gr.nat uses (see
 * {@link PropertyChangeListenerList}).
 */
public class ChangeSupport extends PropertyChangeListenerList {

	/**
	 * Plain aliases of add, remove and fire; ordering and handling of duplicates are up to the
	 * list.
	 */
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		add(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		remove(listener);
	}

	public void firePropertyChange(Object source, String propertyName, Object oldValue, Object newValue) {
		fire(source, propertyName, oldValue, newValue);
	}
}
