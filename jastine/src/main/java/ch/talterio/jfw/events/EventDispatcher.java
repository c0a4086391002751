package ch.talterio.jfw.events;

/**
 * Another name of the event dispatcher: the same registry as
 * {@link ch.talterio.jfw.event.EventDispatcher}.
 */
public class EventDispatcher extends ch.talterio.jfw.event.EventDispatcher {

	/**
	 * Own instance, but the registrations are static in the base class, so it reaches the same
	 * listeners.
	 */
	private static EventDispatcher instance;

	protected EventDispatcher() {
	}

	public static synchronized EventDispatcher getInstance() {
		if (instance == null) {
			instance = new EventDispatcher();
		}
		return instance;
	}
}
