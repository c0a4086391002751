package ch.talterio.jfw.beans;

import java.beans.PropertyChangeSupport;

/** Property change listeners of an object that makes no source of its own (java.beans support). */
public class ChangeSupport extends PropertyChangeSupport {

	private static final long serialVersionUID = 1L;

	public ChangeSupport() {
		// PropertyChangeSupport requires a non-null source. A private Object is passed, so
		// listeners cannot use getSource() to find the owning object.
		super(new Object());
	}
}
