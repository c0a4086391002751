package ch.talterio.jfw.event;

/**
 * An event that carries a data object.
 */
public class JfwEvent extends ModelEvent {

	private Object data;

	public JfwEvent(Object source, Object data) {
		super(source);
		// data may be null, and it cannot be changed after creation.
		this.data = data;
	}

	public Object getData() {
		return data;
	}
}
