package ch.talterio.jfw.event;

import ch.talterio.jfw.history.HistoryManager;

/**
 * The application's navigation history that also carries {@link JfwEvent}s (page jumps) to
 * {@link JfwEventListener}s through the {@link EventDispatcher}.
 */
public class JfwEventManager extends HistoryManager {

	/**
	 * Separate from the EventDispatcher instances; listeners go to the shared dispatcher registry.
	 */
	private static JfwEventManager instance;

	protected JfwEventManager() {
		// back/forward: the page event of the entry goes to the listeners (TaxManager jumps to it)
		addListener(new ch.talterio.jfw.history.HistoryHandler() {
			public void openEntry(ch.talterio.jfw.history.HistoryItem entry) {
				EventDispatcher.getInstance().dispatch(entry.getItem());
			}
		});
	}

	public static synchronized JfwEventManager getInstance() {
		if (instance == null) {
			instance = new JfwEventManager();
		}
		return instance;
	}

	public static JfwEventManager getDefault() {
		return getInstance();
	}

	public void addListener(JfwEventListener listener) {
		// Registers for JfwEvent.class, so JfwKeyEvents and other subclasses arrive too;
		// removeListener drops only this registration.
		EventDispatcher.getInstance().addListener(JfwEvent.class, listener);
	}

	public void removeListener(JfwEventListener listener) {
		EventDispatcher.getInstance().removeListener(JfwEvent.class, listener);
	}

	/**
	 * A page event (TaxManager: the page shown) is a new step of the history; while back/forward
	 * opens an entry it is not. Other events go to the listeners.
	 */
	public void post(Object event) {
		// This method does not dispatch a JfwEvent; it only records it as a history step.
		if (event instanceof JfwEvent) {
			if (!isNavigating()) {
				// A one-element array so that setItem can replace the event the anonymous entry
				// returns.
				final Object[] item = { event };
				push(new ch.talterio.jfw.history.HistoryItem() {
					public Object getItem() {
						return item[0];
					}

					public void setItem(Object o) {
						item[0] = o;
					}
				});
			}
		} else {
			EventDispatcher.getInstance().dispatch(event);
		}
	}
}
