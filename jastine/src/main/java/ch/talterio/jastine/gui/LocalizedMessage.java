package ch.talterio.jastine.gui;

/**
 * A message to show, given as a resource key and the arguments for its {0}, {1} ... places.
 */
public class LocalizedMessage {

	private final String key;
	private Object[] args;

	public LocalizedMessage(String key) {
		this(key, null);
	}

	public LocalizedMessage(String key, Object[] args) {
		this.key = key;
		// A null array becomes an empty one, so getArgs and getArguments never return null and
		// formatting needs no null check.
		this.args = args == null ? new Object[0] : args;
	}

	public String getKey() {
		return key;
	}

	/**
	 * Returns the held array itself; changing its elements changes the message.
	 */
	public Object[] getArgs() {
		return args;
	}

	public Object[] getArguments() {
		return args;
	}

	public void setArguments(Object[] args) {
		this.args = args == null ? new Object[0] : args;
	}

	@Override
	public String toString() {
		return key;
	}
}
