package ch.talterio.jfw.event;

/**
 * Receives {@link JfwEvent}s from the {@link EventDispatcher}.
 */
public interface JfwEventListener {

	/**
	 * Runs on the dispatching thread; a RuntimeException is logged and the other listeners still
	 * get the event.
	 */
	void onEvent(JfwEvent event);
}
