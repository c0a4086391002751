package ch.talterio.jfw.binding;

import java.beans.PropertyChangeListener;

/**
 * A source of bound values addressed by property name (e.g. the fields of the tax model).
 */
public interface DataBindingSource {

	void setBindingTarget(Object bean);

	Object getValue(String propName);

	void setValue(String propName, Object value);

	void addPropertyChangeListener(PropertyChangeListener l);

	/**
	 * With a property name the listener is registered for that property; without one, for all.
	 */
	void addPropertyChangeListener(PropertyChangeListener l, String propName);

	void removePropertyChangeListener(PropertyChangeListener l);

	void removePropertyChangeListener(PropertyChangeListener l, String propName);
}
