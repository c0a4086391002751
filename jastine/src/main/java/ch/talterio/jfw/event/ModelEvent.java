package ch.talterio.jfw.event;

/**
 * An event about the data model.
 */
public class ModelEvent extends Event {

	public ModelEvent() {
	}

	/**
	 * Also an Event, so EventListeners receive model events too.
	 */
	public ModelEvent(Object source) {
		super(source);
	}
}
