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

	/**
	 * Synchronized so two threads cannot create two contexts. The single instance is always an
	 * Application.
	 */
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

	/**
	 * Forgets host, form listener, the shown page and the navigation target; the workflow stays
	 * (gr.nat sets it once at start and resets the context for each new return).
	 */
	public void reset() {
		// The workflow set through setWorkflow is kept; only the navigation target is reset.
		applicationHost = null;
		formListener = null;
		currentPage = null;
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
		// Each call creates a new PagePosition, so two calls are not the same object.
		return currentPage == null ? null : new PagePosition(currentPage);
	}

	/** Same as {@link #getCurrentPosition()} (the dispatcher's name: the case being worked on). */
	public PagePosition getCase() {
		return getCurrentPosition();
	}

	/** The page now shown in the main window (program 002's page navigator); the form listener is told. */
	public void pageShown(FormPage page) {
		currentPage = page;
		// Without a listener (before setFormListener or after reset) the page is only recorded.
		if (formListener != null) {
			formListener.onFormSelected(page);
		}
	}

	/** Closes the shown page; the form listener is told. */
	public void closeAllPages() {
		// currentPage is cleared before the listener is told, so during onFormClosed
		// getCurrentPage() already returns null.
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

	/** The actions {@link #disableActions()} disabled, enabled again by {@link #enableActions()}. */
	private final java.util.List<javax.swing.Action> disabledActions = new java.util.ArrayList<javax.swing.Action>();

	/** Disables the program's enabled actions during a long operation (until {@link #enableActions()}). */
	public synchronized void disableActions() {
		// Only actions enabled at this moment are disabled and remembered, so enableActions never
		// enables an action that was already disabled. Registry entries that are not Actions are
		// skipped.
		for (Object o : ch.talterio.jfw.action.ActionRegistry.getActions()) {
			if (o instanceof javax.swing.Action && ((javax.swing.Action) o).isEnabled()) {
				((javax.swing.Action) o).setEnabled(false);
				disabledActions.add((javax.swing.Action) o);
			}
		}
	}

	/** Enables the actions {@link #disableActions()} disabled. */
	public synchronized void enableActions() {
		// Every remembered action is enabled again, even if other code disabled it in the
		// meantime; the list is then emptied.
		for (javax.swing.Action a : disabledActions) {
			a.setEnabled(true);
		}
		disabledActions.clear();
	}

	/** Marks the program busy (wait cursor on the main window) until {@link #endBusy()}. */
	public void beginBusy() {
		// Without a running application (thisApp null) busy marking does nothing. It is a flag, so
		// nested begins end at the first endBusy.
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
	/** Whether the program keeps its document's model here (002, 003); 001 keeps it in TaxManager. */
	private boolean modelSet;

	/** The model of the current document, or null. */
	public void setModel(ElementContainer model) {
		this.model = model;
		// modelSet stays true even when null is set, so getTaxModel then returns null rather than
		// falling back to TaxManager.
		modelSet = true;
	}

	public boolean hasModel() {
		return model != null;
	}

	public ElementContainer getModel() {
		return model;
	}

	/** The model of the current document (program 001 sets none here: then TaxManager's model). */
	public ElementContainer getTaxModel() {
		// Unlike getDataModel, this falls back to TaxManager only when setModel was never called.
		return modelSet ? model : getDataModel();
	}

	/** The model of the current document; program 001 sets none here: then TaxManager's model. */
	public ElementContainer getDataModel() {
		// TaxManager's model is returned only if it is an ElementContainer; otherwise the result
		// is null.
		Object current = model == null ? TaxManager.getInstance().getTaxModel() : model;
		return current instanceof ElementContainer ? (ElementContainer) current : null;
	}

	public ElementContainer getRootElement() {
		return model;
	}

	/** The preset fields of the current model (MDT_NArt ...: the group StaticElements), or null. */
	public ContainerElement getPresets() {
		return getStaticElements();
	}

	public ElementContainer getFormData() {
		return model;
	}

	private javax.xml.validation.Schema schema;

	/** The schema tax files are checked against, or null when the program ships none. */
	public javax.xml.validation.Schema getSchema() {
		return schema;
	}

	public void setSchema(javax.xml.validation.Schema schema) {
		this.schema = schema;
	}

	private final CodeTables codeTables = new CodeTables();

	/** The program's code tables (countries, cantons ...). */
	public CodeTables getCodeTables() {
		return codeTables;
	}

	/** The text of the resource key in the program's language. */
	public String getText(String key) {
		return getLocaleSettings().getString(key);
	}

	/** The form instance of the page shown now, or null (no return open). */
	public ch.talterio.jastine.model.FormInstance getCurrentForm() {
		ch.talterio.jastine.gui.ChangeNotifier page = TaxManager.getInstance().getCurrentFormPage();
		// A page without a form also gives null.
		return page == null ? null : page.getForm();
	}

	/** The form shown in the form view, or null (program 002's attachment dialog). */
	public ch.talterio.jastine.ui.FormSelection getSelectedForm() {
		ch.talterio.jastine.model.FormInstance form = getCurrentForm();
		return form == null ? null : new ch.talterio.jastine.ui.FormSelection(form);
	}

	private ch.talterio.jastine.ui.forms.fields.FieldSelection selectedField;

	/** The field last selected in the form view, or null when the view reported none. */
	public ch.talterio.jastine.ui.forms.fields.FieldSelection getSelectedField() {
		return selectedField;
	}

	public void setSelectedField(ch.talterio.jastine.ui.forms.fields.FieldSelection selection) {
		selectedField = selection;
	}

	/** A new, empty tax model of the program's model class (program 002). */
	public ElementContainer createContainer() {
		return ch.talterio.jastine.persistence.document.TaxDocument.createModel();
	}

	/** A print document of the current tax model (program 002: print, preview, PDF export). */
	public ch.talterio.jastine.print.PdfDocument getPdfDocument() {
		return new ch.talterio.jastine.print.PdfDocument(TaxManager.getInstance().getPdfEmbedder());
	}

	/** The group StaticElements of the current model (the fields outside the forms), or null. */
	public ContainerElement getStaticElements() {
		// Gives null when no model is set.
		return model == null ? null : model.getChild("StaticElements");
	}

	// ------------------------------------------------------------ work state (program 002)

	private int work;
	private int operations;
	private int suspendedUpdates;
	private boolean printPreparation;

	/** Starts a unit of work (e.g. saving); units nest, each is ended by {@link #endWork()}. */
	public synchronized void beginWork() {
		// Units nest as a counter.
		work++;
	}

	public synchronized void endWork() {
		if (work > 0) {
			// An extra endWork at zero is ignored instead of going negative.
			work--;
		}
	}

	/** Starts an operation during which no navigation is triggered; ended by {@link #endOperation()}. */
	public synchronized void beginOperation() {
		operations++;
	}

	public synchronized void endOperation() {
		// Same clamping as endWork: an unmatched end is ignored.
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
		// This is a flag, not a counter: a nested preparation is cleared by the first
		// endPrintPreparation.
		printPreparation = true;
	}

	public synchronized void endPrintPreparation() {
		printPreparation = false;
	}

	/** Prepares the current model for print: the forms get their printers (TaxManager.loadModel). */
	public void prepareForPrint() throws Exception {
		// The finally block ends the preparation even when loadModel throws.
		beginPrintPreparation();
		try {
			TaxManager.getInstance().loadModel();
		} finally {
			endPrintPreparation();
		}
	}

	/** Releases what prepareForPrint attached (TaxManager.unloadModel). */
	public void finishPrint() {
		// unloadModel runs only while TaxManager reports loading, so a second call or a call
		// without preparation does nothing.
		if (TaxManager.getInstance().isLoading()) {
			TaxManager.getInstance().unloadModel();
		}
	}

	// ------------------------------------------------------------ pages and forms (program 002's workflow)

	/** Shows page {@code index} of the form {@code code} (TaxManager.showFormPage). */
	public void setCurrentPage(String code, int index) {
		TaxManager.getInstance().showFormPage(code, index);
	}

	/** Page {@code index} of the form {@code code}, as the workflow prepares and shows it. */
	public ch.talterio.jastine.K.Form getForm(String code, int index) {
		ch.talterio.jastine.gui.ChangeNotifier page = TaxManager.getInstance().getFormPage(code, index);
		return page == null ? null : new ch.talterio.jastine.K.Form(page);
	}

	/** The code of the form of the page shown now, or null. */
	public String getCurrentPageCode() {
		ch.talterio.jastine.gui.ChangeNotifier page = TaxManager.getInstance().getCurrentFormPage();
		return page == null || page.getForm() == null ? null : page.getForm().getForm().getFullName();
	}

	/**
	 * The form instance under the key (e.g. "GG|" + row id), or the first instance of the form
	 * with that code (e.g. "KF"), as a form element, or null.
	 */
	public ch.talterio.jastine.elements.FormElement lookupForm(String key) {
		ch.talterio.jastine.model.FormModel model = TaxManager.getInstance().getTaxModelData();
		Object form = model.findInstance(key);
		// The fallback applies only to keys without '|', which are treated as form codes. "GG|17"
		// never falls back, while "KF" gives the first KF instance in iteration order.
		if (form == null && key.indexOf('|') < 0) {
			for (java.util.Iterator i = model.getAllInstances(); i.hasNext() && form == null;) {
				ch.talterio.jastine.model.FormInstance instance = (ch.talterio.jastine.model.FormInstance) i.next();
				form = key.equals(instance.getForm().getFullName()) ? instance : null;
			}
		}
		// A match that is not a FormElement also gives null.
		return form instanceof ch.talterio.jastine.elements.FormElement ? (ch.talterio.jastine.elements.FormElement) form : null;
	}

	/** Gives the dialogs' view of model elements (ElementInfo.forElement). */
	public ch.talterio.jastine.element.ElementInfo getElementHelper() {
		// Each call creates a new helper built with null.
		return new ch.talterio.jastine.element.ElementInfo(null);
	}

	/** The tax return (its main form HA) of the current model, or null while it has not been created. */
	public ch.talterio.jastine.elements.FormElement getTaxReturn() {
		return lookupForm("HA");
	}

	/** Shows the help (guide) for the codes, most specific first, through the program. */
	public void showHelp(CodeList codes) {
		// With no host set, including after reset(), the help request is dropped.
		if (applicationHost != null) {
			applicationHost.showHelp(codes);
		}
	}

	/** The context the documents of the program live in: this context. */
	public AppContext getDocumentContext() {
		return this;
	}

	/** The tax data the dialogs read and write (gr.nat): the model TaxManager holds, null when none. */
	public ch.talterio.jastine.model.Context getContext() {
		return TaxManager.getInstance().getTaxModel();
	}

	/** The tax model of the open return (gr.nat's dialogs: store, data store, document). */
	public ch.talterio.jastine.model.TaxModel getDocument() {
		return TaxManager.getInstance().getTaxModel();
	}

	public ch.talterio.jastine.model.TaxModel getStore() {
		return getDocument();
	}

	public ch.talterio.jastine.model.TaxModel getDataStore() {
		return getDocument();
	}

	/** The program's code lists (gr.nat: type registry, code lists). */
	public CodeTables getTypeRegistry() {
		return getCodeTables();
	}

	public CodeTables getCodeLists() {
		return getCodeTables();
	}

	/** The forms and form instances of the open return (gr.nat: form tree). */
	public ch.talterio.jastine.model.FormModel getFormTree() {
		return TaxManager.getInstance().getTaxModelData();
	}

	/** Shows the current form page again on the (changed) data (TaxManager.refreshFormPage). */
	public void rebindData() {
		TaxManager.getInstance().refreshFormPage();
	}

	/** The text of the message key (other name of getText). */
	public String getMessage(String key) {
		return getText(key);
	}

	/** The program settings (locale ...). */
	public ch.talterio.jfw.Settings getSettings() {
		return ch.talterio.jfw.Settings.getInstance();
	}

	/** A new, empty tax model of the program's model class (TaxManager.createTaxModel). */
	public ch.talterio.jastine.model.TaxModel createContext() {
		return TaxManager.getInstance().createTaxModel();
	}

	// ------------------------------------------------------------ names program 001 calls

	private boolean importing;
	private Object registry;

	/** The tax model of the open return (TaxManager's). */
	public ch.talterio.jastine.model.TaxModel getCurrentData() {
		return TaxManager.getInstance().getTaxModel();
	}

	/** The forms and form instances of the open return. */
	public ch.talterio.jastine.model.FormModel getFormModel() {
		return TaxManager.getInstance().getTaxModelData();
	}

	/** The form instances of the open return (getIterator(): all, in order; each a jastine.element.FormElement). */
	public ch.talterio.jastine.model.FormModel getFormSequence() {
		return getFormModel();
	}

	/** A new print document of the open return. */
	public ch.talterio.jastine.print.PdfDocument createPdfDocument() {
		return getPdfDocument();
	}

	/** Undoes {@link #prepareForPrint()}. */
	public void restoreAfterPrint() {
		finishPrint();
	}

	/** A new tax model of the program's model class. */
	public ch.talterio.jastine.model.TaxModel createTaxModel() {
		return TaxManager.getInstance().createTaxModel();
	}

	/** Makes the model (a tax model, as made by {@link #createTaxModel()}) the open one. */
	public void setTaxModel(ch.talterio.jastine.model.Context model) {
		// A Context that is not a TaxModel throws ClassCastException here.
		TaxManager.getInstance().setTaxModel((ch.talterio.jastine.model.TaxModel) model);
	}

	/** Marks a running import (e.g. of barcode data) into the model. */
	public void setImporting(boolean importing) {
		this.importing = importing;
	}

	public boolean isImporting() {
		return importing;
	}

	/** The registry of code tables the program registered (null: none). */
	public Object getRegistry() {
		return registry;
	}

	public void setRegistry(Object registry) {
		this.registry = registry;
	}

	/** Calculates the open model again (all fields). */
	public void recalculate() {
		// Without an open tax model nothing is recalculated.
		if (TaxManager.getInstance().hasTaxModel()) {
			TaxManager.getInstance().getTaxModel().refreshAll();
		}
	}

	/** Releases what a print or export of the model attached (as {@link #finishPrint()}). */
	public void release() {
		finishPrint();
	}

	/**
	 * Part 003: the item selected in the navigation tree, whose field may preset an attachment's type;
	 * null: this framework's form view has no navigation tree that reports a selection.
	 */
	public ch.talterio.jastine.ui.navigation.tree.NavigationItem getSelectedItem() {
		// Always null, so callers must handle the case of no selected item.
		return null;
	}

	/**
	 * Part 003: the sub-application (form module) shown now, with its attachment presets; null: the
	 * programs have no sub-applications.
	 */
	public ch.talterio.jastine.ui.Application getCurrentApplication() {
		// Always null, so callers must handle the case of no sub-application.
		return null;
	}

	/** Starts an export of the model's data (e.g. barcode XML): an operation without navigation. */
	public void beginExport() {
		// An export counts as an operation and must be paired with endExport.
		beginOperation();
	}

	public void endExport() {
		endOperation();
	}
}
