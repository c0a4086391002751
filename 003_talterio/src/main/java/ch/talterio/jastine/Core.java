package ch.talterio.jastine;

import ch.talterio.jastine.element.ContainerElement;
import ch.talterio.jastine.element.ElementContainer;
import ch.talterio.jastine.navigation.NavigationController;
import ch.talterio.jfw.ResourceManager;
import ch.talterio.jfw.history.NavigationHistory;

/**
 * Program 003's name of the tax-model facade. The model, navigation, history and work state are
 * those of the programs' context {@link AppContext}; Core adds what 003's start registers on it
 * (view and application controller, profile, state handler).
 */
public class Core {

	private static Core instance;

	private ViewController viewController;
	private ApplicationController applicationController;
	private Object profile;
	private Object stateHandler;

	protected Core() {
	}

	/**
	 * Created lazily; synchronized so every thread gets the same instance.
	 */
	public static synchronized Core getInstance() {
		if (instance == null) {
			instance = new Core();
		}
		return instance;
	}

	private static AppContext context() {
		return AppContext.getInstance();
	}

	/**
	 * Readies the context for a program start: no page, host or navigation target, and empty form
	 * data of the program's model class (the start view shows no tax return yet).
	 */
	public void initialize() {
		// The reset comes first; the model and navigation set after it stay in place.
		context().reset();
		// createModel may give null, and the context then gets no model.
		context().setModel(ch.talterio.jastine.data.record.AppContext.createModel());
		// The navigation field is set by its initializer before any constructor body runs, so it
		// exists here although declared below.
		TaxManager.getInstance().setNavigator(navigation);
		// The same navigation object serves the tax manager and the context.
		context().setWorkflow(navigation);
	}

	/** The program's navigation to the form pages (workflow of the context, navigator of the tax manager). */
	private final ch.talterio.model.FormNavigation navigation = new ch.talterio.model.FormNavigation();

	public void setViewController(ViewController controller) {
		this.viewController = controller;
	}

	public ViewController getViewController() {
		return viewController;
	}

	public void setApplicationController(ApplicationController controller) {
		this.applicationController = controller;
	}

	public ApplicationController getApplicationController() {
		return applicationController;
	}

	/** The program's profile (ProfileSettings of the start). */
	public void setProfile(Object profile) {
		this.profile = profile;
	}

	public Object getProfile() {
		return profile;
	}

	/** The action whose state follows the shown document (StateAwareAction of the start). */
	public void setStateHandler(Object handler) {
		this.stateHandler = handler;
	}

	public Object getStateHandler() {
		return stateHandler;
	}

	/** Texts and locale of the model (the program's resources). */
	public ResourceContext getResourceContext() {
		return resources;
	}

	/**
	 * Created with the instance, so getResourceContext never returns null.
	 */
	private final ResourceContext resources = new ResourceContext();

	/** The language bundle the texts come from now (a new record is stamped with it). */
	public Object getBundleInfo() {
		// The locale stands for the bundle: it is what the resource context reports now.
		return getResourceContext().getLocale();
	}

	// ------------------------------------------------------------------ model

	/**
	 * The form data of the shown return; its pages are reached through the program's navigation.
	 * Without a return (null) the start view gets empty form data, as in {@link #initialize()}.
	 */
	public void setFormData(ElementContainer data) {
		// A null return is replaced by empty form data, as at start.
		context().setModel(data != null ? data : ch.talterio.jastine.data.record.AppContext.createModel());
		// Set again after each model change, as initialize does.
		context().setWorkflow(navigation);
	}

	public ElementContainer getFormData() {
		return context().getFormData();
	}

	public boolean hasFormData() {
		return context().hasModel();
	}

	public ContainerElement getStaticElements() {
		return context().getStaticElements();
	}

	// ------------------------------------------------------------------ navigation

	public NavigationController getNavigator() {
		return context().getNavigator();
	}

	public NavigationHistory getHistory() {
		return context().getHistory();
	}

	// ------------------------------------------------------------------ documents

	/** The shown form page, or null when none is shown. */
	public ch.talterio.jastine.view.DocumentView getCurrentDocument() {
		ch.talterio.jastine.view.FormPage page = context().getCurrentPage();
		// A page of another kind also gives null.
		return page instanceof ch.talterio.jastine.view.DocumentView ? (ch.talterio.jastine.view.DocumentView) page : null;
	}

	/** Closes the shown document pages (a new record is shown next). */
	public void resetDocuments() {
		context().closeAllPages();
	}

	/** Redraws the shown document page with the recalculated values. */
	public void refreshDocuments() {
		ch.talterio.jastine.view.FormPage page = context().getCurrentPage();
		// Nothing is redrawn when no page or no component is shown.
		if (page != null && page.getComponent() != null) {
			page.getComponent().revalidate();
			page.getComponent().repaint();
		}
	}

	// ------------------------------------------------------------------ rendering and print

	/** Holds back the redrawing of the documents until {@link #resumeRendering()}. */
	public void suspendRendering() {
		context().suspendUpdates();
	}

	public void resumeRendering() {
		context().resumeUpdates();
	}

	/**
	 * Readies the documents for printing (ended by {@link #cleanUpAfterPrint()}): the barcode the
	 * program set up (Start.configureBarcodes) is rendered, and the forms that print it (the model
	 * data's barcodePrinter.&lt;code&gt;: the cover letter) get their printers.
	 */
	public void preparePrint() throws Exception {
		// If a step below throws, the preparation is begun but not ended here.
		context().beginPrintPreparation();
		ch.talterio.jastine.barcode.BarcodeBuilder.getInstance().render();
		// The model must be a DataTaxModel, else the cast throws ClassCastException.
		java.util.Properties data = ((ch.talterio.jastine.model.DataTaxModel) context().getModel()).getModelData();
		for (java.util.Iterator i = context().getFormModel().getAllInstances(); i.hasNext();) {
			ch.talterio.jastine.model.FormInstance form = (ch.talterio.jastine.model.FormInstance) i.next();
			String printer = data.getProperty("barcodePrinter." + form.getForm().getName());
			// A form without the property gets null, which also clears a printer left from an
			// earlier print; the class needs a public no-arg constructor, and a missing class
			// throws out of this method.
			form.setPrinter(printer == null ? null : (ch.talterio.jastine.print.FormPrinter) Class.forName(printer).newInstance());
		}
	}

	public void cleanUpAfterPrint() {
		context().endPrintPreparation();
		ch.talterio.jastine.barcode.BarcodeBuilder.getInstance().reset();
	}
}
