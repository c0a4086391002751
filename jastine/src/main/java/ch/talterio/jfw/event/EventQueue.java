package ch.talterio.jfw.event;

/**
 * Another name of the event dispatcher: the same registry as {@link EventDispatcher}.
 */
public class EventQueue extends EventDispatcher {

	/**
	 * Own instance, but the registrations are static in EventDispatcher, so all aliases reach the
	 * same listeners.
	 */
	private static EventQueue instance;

	protected EventQueue() {
	}

	public static synchronized EventQueue getInstance() {
		if (instance == null) {
			instance = new EventQueue();
		}
		return instance;
	}

	public static EventQueue getDefault() {
		return getInstance();
	}
}
