package ch.talterio.jfw.event;

/**
 * Receives events from the {@link EventDispatcher}.
 */
public interface EventListener {

	/**
	 * Called for every Event under its registration, including ModelEvents and JfwEvents.
	 */
	void eventReceived(Event event);
}
