package ch.talterio.jfw.event;

/**
 * Another name of the event dispatcher: the same registry as {@link EventDispatcher}.
 */
public class EventManager extends EventDispatcher {

	/**
	 * Own instance, but the registrations are static in EventDispatcher, so all aliases reach the
	 * same listeners.
	 */
	private static EventManager instance;

	protected EventManager() {
	}

	public static synchronized EventManager getInstance() {
		if (instance == null) {
			instance = new EventManager();
		}
		return instance;
	}

	public static EventManager getDefault() {
		return getInstance();
	}
}
