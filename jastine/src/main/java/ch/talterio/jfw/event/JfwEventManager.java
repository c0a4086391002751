package ch.talterio.jfw.event;

import ch.talterio.jfw.history.HistoryManager;

/**
 * The application's navigation history that also carries {@link JfwEvent}s (page jumps) to
 * {@link JfwEventListener}s through the {@link EventDispatcher}.
 */
public class JfwEventManager extends HistoryManager {

	private static JfwEventManager instance;

	protected JfwEventManager() {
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
		EventDispatcher.getInstance().addListener(JfwEvent.class, listener);
	}

	public void removeListener(JfwEventListener listener) {
		EventDispatcher.getInstance().removeListener(JfwEvent.class, listener);
	}

	public void post(Object event) {
		EventDispatcher.getInstance().dispatch(event);
	}
}
