package ch.talterio.jastine;

import ch.talterio.jastine.gui.ChangeNotifier;
import ch.talterio.jastine.model.FormModel;
import ch.talterio.jastine.model.ModelNode;
import ch.talterio.jastine.model.Form;
import ch.talterio.jastine.model.TaxDocument;
import ch.talterio.jastine.navigation.NavigationController;
import ch.talterio.jastine.navigation.TransitionHandler;
import ch.talterio.jastine.view.PageView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * gr.nat's access to the open tax return: its document (the tax model TaxManager holds), its form
 * structure, the page shown now and the print preparation. The pages TaxManager shows and hides
 * reach the program's page listeners through this controller (it is TaxManager's navigator);
 * navigation and work state are the program context's ({@link AppContext}).
 */
public class Controller implements FormNavigator {

	private static Controller instance;

	private final List pageListeners = new ArrayList();
	private final List removalListeners = new ArrayList();
	private PageView currentPage;

	private Controller() {
	}

	public static synchronized Controller getInstance() {
		if (instance == null) {
			instance = new Controller();
		}
		return instance;
	}

	/** Makes this controller TaxManager's navigator and gr.nat's tax model the model TaxManager creates. */
	public void init() {
		TaxManager.getInstance().setNavigator(this);
		ch.talterio.jastine.pub.ModelSetup.register(TaxDocument.class);
	}

	public void addPageListener(PageListener listener) {
		pageListeners.add(listener);
	}

	public void addFormRemovalListener(FormRemovalListener listener) {
		removalListeners.add(listener);
	}

	/** Tells the removal listeners to remove the form instance. */
	public void removeForm(ch.talterio.jastine.model.FormInstance item) {
		for (Iterator i = new ArrayList(removalListeners).iterator(); i.hasNext();) {
			((FormRemovalListener) i.next()).removeForm(item);
		}
	}

	// ------------------------------------------------------------ navigation (program context)

	public void setWorkflow(TransitionHandler workflow) {
		AppContext.getInstance().setWorkflow(workflow);
	}

	public NavigationController getNavigator() {
		return AppContext.getInstance().getNavigator();
	}

	// ------------------------------------------------------------ document

	/** The open tax return's document, or null. */
	public TaxDocument getDocument() {
		return TaxManager.getInstance().hasTaxModel() && TaxManager.getInstance().getTaxModel() instanceof TaxDocument
				? (TaxDocument) TaxManager.getInstance().getTaxModel() : null;
	}

	/** Makes the document the open one (null: none). */
	public void setDocument(TaxDocument document) {
		TaxManager.getInstance().setTaxModel(document);
	}

	public boolean isLoaded() {
		return getDocument() != null;
	}

	/** Hides the shown page and closes the document. */
	public void closeDocument() {
		TaxManager.getInstance().hideFormPage();
		setDocument(null);
	}

	/** The forms and form instances of the document. */
	public FormModel getFormStructure() {
		return TaxManager.getInstance().getTaxModelData();
	}

	/** The fields outside the forms (group StaticElements). */
	public ModelNode getMainSection() {
		return getDocument().getElement("StaticElements");
	}

	/** The factory of new tax models (TaxManager creates them of gr.nat's model class). */
	public TaxManager getModelFactory() {
		return TaxManager.getInstance();
	}

	/** A new printout of the current tax model (its forms on the model's PDF pages). */
	public ch.talterio.jastine.printing.TaxPrinter getPrinter() {
		return new ch.talterio.jastine.printing.TaxPrinter(TaxManager.getInstance().getPdfEmbedder());
	}

	// ------------------------------------------------------------ pages

	/** The page shown now, or null. */
	public PageView getCurrentPage() {
		return currentPage;
	}

	/** The pane that shows the current page (TaxManager's pages are document panes), or null. */
	public ch.talterio.jastine.gui.DocumentPane getCurrentPane() {
		return currentPage != null && currentPage.getComponent() instanceof ch.talterio.jastine.gui.DocumentPane
				? (ch.talterio.jastine.gui.DocumentPane) currentPage.getComponent() : null;
	}

	/** Shows page {@code page} (from 1) of the form with the code (e.g. "HA"). */
	public void setCurrentPage(String code, int page) {
		Form form = getFormStructure().getForm(code);
		TaxManager.getInstance().showFormPage(form != null ? form.getFullName() : code, Math.max(page, 1));
	}

	@Override
	public void select(String fqdn) {
	}

	@Override
	public void showPage(ChangeNotifier page) {
		currentPage = new PageView(page);
		for (Iterator i = new ArrayList(pageListeners).iterator(); i.hasNext();) {
			((PageListener) i.next()).pageShown(currentPage);
		}
	}

	@Override
	public void hidePage(ChangeNotifier page) {
		PageView hidden = currentPage != null && currentPage.getPage() == page ? currentPage : new PageView(page);
		currentPage = null;
		for (Iterator i = new ArrayList(pageListeners).iterator(); i.hasNext();) {
			((PageListener) i.next()).pageHidden(hidden);
		}
	}

	// ------------------------------------------------------------ print preparation

	public void beginPrintPreparation() {
		AppContext.getInstance().beginPrintPreparation();
	}

	/** Prepares the document for print: the forms get their printers (TaxManager.loadModel). */
	public void finishPrintPreparation() throws Exception {
		TaxManager.getInstance().loadModel();
	}

	/** Releases what the print preparation attached (TaxManager.unloadModel). */
	public void releasePrintData() {
		if (TaxManager.getInstance().isLoading()) {
			TaxManager.getInstance().unloadModel();
		}
	}

	public void endPrintPreparation() {
		AppContext.getInstance().endPrintPreparation();
	}
}
