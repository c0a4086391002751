package ch.talterio.jastine.state;

/** The selection state the form pages share (one instance, from ch.talterio.jfw.service.ServiceLocator); null when none. */
public class SelectionState {

	/**
	 * Holds any object. get returns the last value set, or null before any set.
	 */
	private Object value;

	public void set(Object value) {
		this.value = value;
	}

	public Object get() {
		return value;
	}
}
