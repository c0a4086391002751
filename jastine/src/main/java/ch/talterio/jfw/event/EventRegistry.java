package ch.talterio.jfw.event;

/**
 * Another name of the event dispatcher: the same registry as {@link EventDispatcher}.
 */
public class EventRegistry extends EventDispatcher {

	/**
	 * Own instance, but the registrations are static in EventDispatcher, so all aliases reach the
	 * same listeners.
	 */
	private static EventRegistry instance;

	protected EventRegistry() {
	}

	public static synchronized EventRegistry getInstance() {
		if (instance == null) {
			instance = new EventRegistry();
		}
		return instance;
	}

	public static EventRegistry getDefault() {
		return getInstance();
	}
}
