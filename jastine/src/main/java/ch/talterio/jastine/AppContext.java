package ch.talterio.jastine;

import ch.talterio.jastine.navigation.NavigationController;
import ch.talterio.jastine.view.FormPage;
import ch.talterio.jfw.ResourceManager;
import ch.talterio.jfw.Resources;
import ch.talterio.jastine.navigation.TransitionHandler;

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

	// ------------------------------------------------------------ navigation (program 002)

	private final NavigationController navigation = new NavigationController();

	public NavigationController getNavigationController() {
		return navigation;
	}

	public NavigationController getNavigator() {
		return navigation;
	}

	public NavigationController getDispatcher() {
		return navigation;
	}

	/** The workflow that decides where each navigation leads. */
	public void setWorkflow(TransitionHandler workflow) {
		navigation.setHandler(workflow);
	}

	/** Forgets the current navigation target. */
	public void resetNavigation() {
		navigation.reset();
	}

	// ------------------------------------------------------------ host, pages (program 002)

	private ApplicationHost applicationHost;
	private FormLifecycleListener formListener;
	private FormPage currentPage;

	/** Forgets host, form listener, workflow, the shown page and the navigation target. */
	public void reset() {
		applicationHost = null;
		formListener = null;
		currentPage = null;
		navigation.setHandler(null);
		navigation.reset();
	}

	public void setApplicationHost(ApplicationHost host) {
		applicationHost = host;
	}

	public void setFormListener(FormLifecycleListener listener) {
		formListener = listener;
	}

	/** The form page shown now, or null. */
	public FormPage getCurrentPage() {
		return currentPage;
	}

	/** Closes the shown page; the form listener is told. */
	public void closeAllPages() {
		FormPage page = currentPage;
		currentPage = null;
		if (page != null && formListener != null) {
			formListener.onFormClosed(page);
		}
	}

	/** The language settings of the program (locale of texts and forms). */
	public ResourceManager getLocaleSettings() {
		return Resources.getInstance();
	}

	/** Marks the program busy (wait cursor on the main window) until {@link #endBusy()}. */
	public void beginBusy() {
		if (ch.talterio.jfw.JfwApplication.thisApp != null) {
			ch.talterio.jfw.JfwApplication.thisApp.setBusy(true);
			ch.talterio.jfw.util.StringUtils.setWaitCursor(ch.talterio.jfw.JfwApplication.thisApp.getMainWindow(), true);
		}
	}

	/** Ends the busy state of {@link #beginBusy()}. */
	public void endBusy() {
		if (ch.talterio.jfw.JfwApplication.thisApp != null) {
			ch.talterio.jfw.JfwApplication.thisApp.setBusy(false);
			ch.talterio.jfw.util.StringUtils.setWaitCursor(ch.talterio.jfw.JfwApplication.thisApp.getMainWindow(), false);
		}
	}
}
