package ch.talterio.jastine;

/**
 * Another name of the programs' context {@link AppContext} (one instance; parts add members to
 * AppContext).
 */
public class Application extends AppContext {

	protected Application() {
	}

	public static Application getInstance() {
		return (Application) AppContext.getInstance();
	}

	public static Application getApplication() {
		return getInstance();
	}

	/** The page navigation (the name gr.nat's actions use). */
	public ch.talterio.jastine.navigation.NavigationController getPageController() {
		return getNavigator();
	}
}
