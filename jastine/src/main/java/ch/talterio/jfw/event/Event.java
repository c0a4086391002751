package ch.talterio.jfw.event;

/**
 * Base of the program's events; the source is optional.
 */
public class Event {

	private Object source;

	public Event() {
	}

	public Event(Object source) {
		this.source = source;
	}

	public Object getSource() {
		return source;
	}

	/**
	 * The source can be set or replaced after creation, and null is allowed.
	 */
	public void setSource(Object source) {
		this.source = source;
	}
}
