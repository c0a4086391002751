package ch.talterio.jastine;

import ch.talterio.jastine.element.ContainerElement;
import ch.talterio.jastine.element.ElementContainer;
import ch.talterio.jastine.navigation.NavigationController;
import ch.talterio.jastine.ui.PagePosition;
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
			// one context for both names (AppContext, Application)
			instance = new Application();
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

	/** The history of the shown pages (back and forward). */
	public ch.talterio.jfw.history.NavigationHistory getHistory() {
		return ch.talterio.jfw.history.NavigationHistory.getInstance();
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

	/** The form and page shown now, or null. */
	public PagePosition getCurrentPosition() {
		return currentPage == null ? null : new PagePosition(currentPage);
	}

	/** Same as {@link #getCurrentPosition()} (the dispatcher's name: the case being worked on). */
	public PagePosition getCase() {
		return getCurrentPosition();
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

	// ------------------------------------------------------------ model (program 002)

	private ElementContainer model;

	/** The model of the current document, or null. */
	public void setModel(ElementContainer model) {
		this.model = model;
	}

	public boolean hasModel() {
		return model != null;
	}

	public ElementContainer getModel() {
		return model;
	}

	public ElementContainer getTaxModel() {
		return model;
	}

	public ElementContainer getDataModel() {
		return model;
	}

	public ElementContainer getRootElement() {
		return model;
	}

	public ElementContainer getPresets() {
		return model;
	}

	public ElementContainer getFormData() {
		return model;
	}

	/** A print document of the current tax model (program 002: print, preview, PDF export). */
	public ch.talterio.jastine.print.PdfDocument getPdfDocument() {
		return new ch.talterio.jastine.print.PdfDocument(TaxManager.getInstance().getPdfEmbedder());
	}

	/** The group StaticElements of the current model (the fields outside the forms), or null. */
	public ContainerElement getStaticElements() {
		return model == null ? null : model.getChild("StaticElements");
	}

	// ------------------------------------------------------------ work state (program 002)

	private int work;
	private int operations;
	private int suspendedUpdates;
	private boolean printPreparation;

	/** Starts a unit of work (e.g. saving); units nest, each is ended by {@link #endWork()}. */
	public synchronized void beginWork() {
		work++;
	}

	public synchronized void endWork() {
		if (work > 0) {
			work--;
		}
	}

	/** Starts an operation during which no navigation is triggered; ended by {@link #endOperation()}. */
	public synchronized void beginOperation() {
		operations++;
	}

	public synchronized void endOperation() {
		if (operations > 0) {
			operations--;
		}
	}

	/** Holds back the updates of the views until {@link #resumeUpdates()}. */
	public synchronized void suspendUpdates() {
		suspendedUpdates++;
	}

	public synchronized void resumeUpdates() {
		if (suspendedUpdates > 0) {
			suspendedUpdates--;
		}
	}

	/** Marks the preparation of a print (barcode data, print document) as running. */
	public synchronized void beginPrintPreparation() {
		printPreparation = true;
	}

	public synchronized void endPrintPreparation() {
		printPreparation = false;
	}

	/** Prepares the current model for print: the forms get their printers (TaxManager.loadModel). */
	public void prepareForPrint() throws Exception {
		beginPrintPreparation();
		try {
			TaxManager.getInstance().loadModel();
		} finally {
			endPrintPreparation();
		}
	}

	/** Releases what prepareForPrint attached (TaxManager.unloadModel). */
	public void finishPrint() {
		if (TaxManager.getInstance().isLoading()) {
			TaxManager.getInstance().unloadModel();
		}
	}

	/** The context the documents of the program live in: this context. */
	public AppContext getDocumentContext() {
		return this;
	}
}
