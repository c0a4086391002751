package ch.talterio.jfw.event;

/**
 * Another name of the event dispatcher: the same registry as {@link EventDispatcher}.
 */
public class JfwEventManager extends EventDispatcher {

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
}
