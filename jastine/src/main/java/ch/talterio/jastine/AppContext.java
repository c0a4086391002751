package ch.talterio.jastine;

/**
 * The programs' context: the current document, pages and work state (the parts reach the tax
 * model and its pages through it). Members are added by the parts that call them.
 */
public class AppContext {

	private static AppContext instance;

	protected AppContext() {
	}

	public static synchronized AppContext getInstance() {
		if (instance == null) {
			instance = new AppContext();
		}
		return instance;
	}

	public static AppContext instance() {
		return getInstance();
	}
}
