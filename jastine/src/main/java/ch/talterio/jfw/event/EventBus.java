package ch.talterio.jfw.event;

/**
 * Another name of the event dispatcher: the same registry as {@link EventDispatcher}.
 */
public class EventBus extends EventDispatcher {

	/**
	 * Own instance, but the registrations are static in EventDispatcher, so all aliases reach the
	 * same listeners.
	 */
	private static EventBus instance;

	protected EventBus() {
	}

	public static synchronized EventBus getInstance() {
		if (instance == null) {
			instance = new EventBus();
		}
		return instance;
	}

	public static EventBus getDefault() {
		return getInstance();
	}
}
