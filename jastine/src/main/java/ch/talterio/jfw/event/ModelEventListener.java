package ch.talterio.jfw.event;

/**
 * Receives model events from the {@link EventDispatcher}.
 */
public interface ModelEventListener {

	/**
	 * Also called for JfwEvents, since JfwEvent extends ModelEvent.
	 */
	void eventReceived(ModelEvent event);
}
