package ch.talterio.jastine;

/**
 * Another name of the programs' context {@link AppContext} (one instance; parts add members to
 * AppContext).
 */
public class Application extends AppContext {

	protected Application() {
	}

	public static Application getInstance() {
		// The cast works only when the single context instance was created as an Application; any
		// other AppContext subclass makes it throw ClassCastException.
		return (Application) AppContext.getInstance();
	}

	public static Application getApplication() {
		return getInstance();
	}

	/** The page navigation (the name gr.nat's actions use). */
	public ch.talterio.jastine.navigation.NavigationController getPageController() {
		return getNavigator();
	}

	/** Part 003: marks the program busy (see {@link #beginBusy()}). */
	public void setBusy() {
		beginBusy();
	}

	public void clearBusy() {
		endBusy();
	}

	/** Part 003: forgets the open tax return: its model, shown pages and navigation. */
	public void clearAll() {
		// Pages close first, so none still shows the model after it is dropped.
		closeAllPages();
		// Null is no TaxModel, so the override leaves the tax manager's model as it was.
		setModel(null);
		resetNavigation();
	}

	/** Part 003: the workflow that leads from one step (form page) to the next: the navigation. */
	public ch.talterio.jastine.navigation.NavigationController getWorkflow() {
		return getNavigator();
	}

	/** Part 003: the forms and form instances of the open tax return (the tax model data). */
	public ch.talterio.jastine.model.FormModel getDocuments() {
		return TaxManager.getInstance().getTaxModelData();
	}

	/** Part 003: shows the first page of the form instance (mode 1: a page of the form). */
	public void openDocument(ch.talterio.jastine.model.FormInstance instance, int mode) {
		// Only the form's code goes into the target, so every instance of one form opens the same
		// first page.
		getNavigator().navigate(null, new ch.talterio.jastine.navigation.NavigationTarget(mode, instance.getForm().getCode(), 1));
	}

	/**
	 * The model of the current document; a tax model of the framework also becomes the tax
	 * manager's model, so that the framework's steps (barcode filling, print) work on it.
	 */
	@Override
	public void setModel(ch.talterio.jastine.element.ElementContainer model) {
		// The context holds the model before the tax manager is given it.
		super.setModel(model);
		if (model instanceof ch.talterio.jastine.model.TaxModel) {
			TaxManager.getInstance().setTaxModel((ch.talterio.jastine.model.TaxModel) model);
		}
	}

	/** Part 003: a new model of the program's tax model class, or null when it is no element model. */
	public ch.talterio.jastine.element.ElementContainer createModel() {
		Object model = TaxManager.getInstance().createTaxModel();
		// A created object that is not an ElementContainer, null included, yields null.
		return model instanceof ch.talterio.jastine.element.ElementContainer ? (ch.talterio.jastine.element.ElementContainer) model : null;
	}

	/** Part 003 (FileTax): the program runs without its main window. */
	public void setEmbedded(boolean embedded) {
		ch.talterio.jfw.JfwApplication.setEmbedded(embedded);
	}

	/** Part 003: readies the context for a start (no model, page, host or navigation target). */
	public void init() {
		// Reset comes before setModel(null), so the cleared context then also has no model.
		reset();
		setModel(null);
	}

	/** Part 003: lets go of the open tax return and of the context's host and pages. */
	public void destruct() {
		// The model and pages are dropped first; reset then clears the host and the rest of the
		// context.
		clearAll();
		reset();
	}

	/** Part 003: the model of the open tax return (its form data). */
	public ch.talterio.jastine.element.ElementContainer getDocumentInstance() {
		return getModel();
	}

	/** Part 003: the open tax return (its model: personal data, tax year). */
	public ch.talterio.jastine.element.ElementContainer getTaxFile() {
		return getModel();
	}

	/** Part 003: a new print session of the open tax return. */
	public ch.talterio.jastine.session.Session createSession() {
		return new ch.talterio.jastine.session.Session(TaxManager.getInstance().getPdfEmbedder());
	}

	/** Part 003: all form instances of the open tax return. */
	public java.util.List getInstances() {
		// A new list on each call; adding or removing entries leaves the model's instances
		// unchanged.
		java.util.List instances = new java.util.ArrayList();
		for (java.util.Iterator i = TaxManager.getInstance().getTaxModelData().getAllInstances(); i.hasNext();) {
			instances.add(i.next());
		}
		return instances;
	}

	/** Part 003: releases what an earlier print attached, so the next print renders anew. */
	public void resetPrinting() {
		finishPrint();
	}

	/**
	 * Part 003: ends the print state of a run (upload, print), whatever its outcome: the forms it
	 * marked for its printouts (flag 2) are no longer marked, so the next print prints what its
	 * dialog selects.
	 */
	public void clearRunState() {
		// The preparation ends before the print is finished, and only then is flag 2 cleared on
		// every instance.
		endPrintPreparation();
		finishPrint();
		for (java.util.Iterator i = TaxManager.getInstance().getTaxModelData().getAllInstances(); i.hasNext();) {
			((ch.talterio.jastine.model.FormInstance) i.next()).removeFlags(2);
		}
	}

	/** Part 003: a new print session of the open tax return (see {@link #createSession()}). */
	public ch.talterio.jastine.session.Session openSession() {
		return createSession();
	}

	/** The layouts of the open tax model's tables (gr.nat's table entry). */
	public ch.talterio.jastine.model.TableInfoRegistry getTableInfoRegistry() {
		// Each call builds a new registry over the current tax model data.
		return new ch.talterio.jastine.model.TableInfoRegistry(TaxManager.getInstance().getTaxModelData());
	}

	/** Part 003: queries over the forms and instances of the open tax return. */
	public ch.talterio.jastine.model.FormModel getFormQuery() {
		return getFormSequence();
	}
}
