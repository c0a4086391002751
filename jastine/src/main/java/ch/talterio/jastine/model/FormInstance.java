package ch.talterio.jastine.model;

import ch.talterio.jastine.handler.ClickHandler;
import ch.talterio.jastine.print.JstReportPrinter;
import ch.talterio.jfw.data.resource.Resource;

/**
 * One instance of a form in the tax model (implemented by {@link JstDefaultFormInstance}).
 */
public interface FormInstance extends Comparable<FormInstance>, ch.talterio.jastine.element.FormElement {

	FormInstance getParent();

	void setFlags(int pFlags_);

	int getFlags();

	boolean hasFlags(int pFlag_);

	boolean addFlags(int pFlag_);

	boolean removeFlags(int pFlag_);

	void setName(String pName_);

	String getName();

	ModelNode getElement();

	Form getForm();

	void setCachedPageCount(int pCachedPageCount_);

	int getPageCount();

	void setContainer(FormModel pDocument_);

	FormModel getContainer();

	String getFormId();

	void refreshResource();

	void setResource(Resource pResource_);

	Resource getResource();

	void putPageRow(int pPage_, int pRow_);

	int getPageRow(int pPage_);

	void putPageTitle(int pPage_, String pTitle_);

	String getPageTitle(int pPage_);

	void setListener(JstReportPrinter pListener_);

	JstReportPrinter getListener();

	ClickHandler getClickHandler();

	void setClickHandler(ClickHandler pListener_);

	void setVisible(boolean pVisible_);

	boolean isVisible();

	void clearAllPages();

	void clearPage(int pPage_);

	// ------------------------------------------------------------------ other names callers use

	default void setFlag(int flag) {
		addFlags(flag);
	}

	default void clearFlag(int flag) {
		removeFlags(flag);
	}

	default boolean hasFlag(int flag) {
		return hasFlags(flag);
	}

	default FormInstance getParentInstance() {
		return getParent();
	}

	default Form getFormClass() {
		return getForm();
	}

	default ModelNode getTaxElement() {
		return getElement();
	}

	/** The document the instance belongs to. */
	default FormModel getOwner() {
		return getContainer();
	}

	default FormModel getDocument() {
		return getContainer();
	}

	default void setModel(DefaultFormModel model) {
		setContainer(model);
	}

	default void setReportPrinter(JstReportPrinter printer) {
		setListener(printer);
	}

	default JstReportPrinter getReportPrinter() {
		return getListener();
	}

	default boolean isDisplayed() {
		return isVisible();
	}

	/** The instance's title (its name). */
	default String getTitle() {
		return getName();
	}

	default void setTitle(String title) {
		setName(title);
	}

	/** The form class of the instance (program 002's print dialog's name). */
	default Form getEntry() {
		return getForm();
	}

	/**
	 * Marks the instance to be printed (flag 2; program 002's blank forms); {@code copies} is the
	 * number of copies the dialog asks for. True when the mark was not set before.
	 */
	default boolean select(int copies) {
		// copies is not used. The only effect is flag 2, and the result is addFlags' own.
		return addFlags(2);
	}

	/** Clears the print mark of {@link #select(int)}; true when it was set. */
	default boolean deselect(int copies) {
		// copies is not used. This clears flag 2.
		return removeFlags(2);
	}

	/** The path of the instance's element (program 002's print dialog's name of {@link #getId()}). */
	default String getPath() {
		return getId();
	}

	/** The id of the instance in saved files: the path of its element. */
	default String getId() {
		// Unlike getValue, this does not check for a missing element: with no element it throws.
		return getElement().getPath();
	}

	int getStatus();

	void setStatus(int status);

	java.util.Calendar getModificationDate();

	void setModificationDate(java.util.Calendar date);

	/** The printer of the instance's pages (set by TaxManager when the model is loaded). */
	ch.talterio.jastine.print.FormPrinter getPrinter();

	void setPrinter(ch.talterio.jastine.print.FormPrinter printer);

	/** The instance's components were built. */
	boolean isInitialized();

	void setInitialized(boolean initialized);

	/** Number of sheets the instance prints on. */
	int getSheetCount();

	void setSheetCount(int count);

	/**
	 * The printer that draws the instance's pages itself instead of the print document's default
	 * drawing (fields, tables): the instance's printer, unless it is the plain one-sheet printer,
	 * whose pages the print document draws.
	 */
	default ch.talterio.jastine.print.FormPrinter getPagePrinter() {
		// With no printer this also gives null, and then the print document draws the pages.
		return getPrinter() instanceof ch.talterio.jastine.print.SheetPrinter ? null : getPrinter();
	}

	/** The printer of the instance's table content. */
	default JstReportPrinter getContentPrinter() {
		return getListener();
	}

	/** The status flags of the instance. */
	default int getStatusFlags() {
		return getFlags();
	}

	default String getElementId() {
		return getId();
	}

	/** The key of the instance ("formId|elementPath"). */
	default String getKey() {
		return getFormId();
	}

	// ------------------------------------------------------------------ called by print, gui and TaxManager

	/** The status checks of the instance's document (by form key). */
	default FormModel getStatusChecks() {
		return getContainer();
	}

	default int getPrintFlags() {
		return getFlags();
	}

	/** The print state (flag 2: print) of the instance, its flags (as the programs' print dialogs set them). */
	default void setState(int state) {
		setFlags(state);
	}

	default void addState(int state) {
		addFlags(state);
	}

	default boolean hasState(int state) {
		// True when any one of the given bits is set, not only when all of them are.
		return (getFlags() & state) != 0;
	}

	/** The form class of the instance (its name and title). */
	default Form getModel() {
		return getForm();
	}

	default Form getDefinition() {
		return getForm();
	}

	/** The form class of the instance (gr.nat: getElementNode). */
	default Form getElementNode() {
		return getForm();
	}

	default Form getDescriptor() {
		return getForm();
	}

	default ModelNode getRootElement() {
		return getElement();
	}

	/** The model's static elements (the element child instances of static forms hang on). */
	default ModelNode getStaticElements() {
		// Needs a container with a context, and a model that has an element named
		// "StaticElements".
		return getContainer().getContext().getElement("StaticElements");
	}

	/** The report printer lives and dies with the instance. */
	default void addDestructible(JstReportPrinter printer) {
		// Replaces any printer set before; the instance holds only one.
		setListener(printer);
	}

	/** Sets the page template of the instance (its form's, set again on font changes). */
	void setTemplate(FormTemplate template);

	/** The page template of the instance (its form's until one is set). */
	FormTemplate getPageLayout();

	/** The reference data of the instance: its form class (parent id, condition, flags). */
	default Form getRefData() {
		return getForm();
	}

	/** The instance's pages as rows: cell i is the screen page of page index i. */
	default FormTemplate getTable() {
		return getPageLayout();
	}

	/** Selects the table (by reference) on the page of the instance; the page selects it when shown. */
	void selectTable(int page, String tableRef);

	/** Selects the row of the selected table on the page (-1: the table without a row). */
	void selectRow(int page, int row);

	/** The table selected on the page (null: none). */
	String getSelectedTable(int page);

	/** The row selected on the page (-1: none). */
	int getSelectedRow(int page);

	/** The column format the instance was created for (table page instances), else null. */
	default ColumnFormat getBinding() {
		// Checks every column format of the document in turn, and the first that has an entry for
		// this instance wins.
		for (java.util.Iterator i = getContainer().getColumnFormats(); i.hasNext();) {
			ColumnFormat format = (ColumnFormat) i.next();
			if (format.findEntryByTarget(this) != null) {
				return format;
			}
		}
		return null;
	}

	/** Records the order index of the item last used on the page. */
	default void setValue(int page, int index) {
		// The int overload records a page row, the String overload a page title. The argument type
		// alone picks which one.
		putPageRow(page, index);
	}

	/** Records the element id of the item last used on the page. */
	default void setValue(int page, String elementId) {
		putPageTitle(page, elementId);
	}

	/** The tax element the instance's relative paths (".|...") start at. */
	default ModelNode getBaseNode() {
		return getElement();
	}

	/** Marks the instance as set up (called before its name and parent are read). */
	default void initialize() {
		// Only sets the initialized mark; nothing is built here.
		setInitialized(true);
	}

	/** The form class of the instance (gr.nat's name). */
	default Form getNode() {
		return getForm();
	}

	/** The text the instance is listed under (e.g. in the print selection): its title. */
	default String getLabel() {
		return getTitle();
	}

	// ------------------------------------------------------------------ the form element view of 001/002/003

	/** The value of the form's element; 1 for a form of the return (flag 1), e.g. one sent. */
	default Object getValue() {
		// Flag 1 wins over the element's value, so such a form gives 1 even when its element is
		// empty.
		if (hasFlags(1)) {
			return Integer.valueOf(1);
		}
		return getElement() == null ? null : getElement().getObjectValue();
	}

	/**
	 * The normal print mode (2: printed, see print.TaxPageable): the instance is left out of the
	 * printout being made unless the override puts it in.
	 */
	default void setPrintMode(int mode) {
		// A mode clears its bits on the instance, and the override sets them again. Calling them
		// in the other order leaves the bits cleared.
		removeFlags(mode);
	}

	default void setPrintModeOverride(int mode) {
		addFlags(mode);
	}

	/**
	 * Empties the form's own fields: its group's and those its pages show (the head fields on top
	 * of every first page and the other forms' fields stay).
	 */
	default void clear() {
		// The root of the instance's element must be a DataTaxModel, otherwise the cast fails.
		DataTaxModel model = (DataTaxModel) getElement().getRoot();
		clearFields(model.getElement(getCode()));
		// Pages run from 1 up to the page count inclusive; a count of 0 skips the loop.
		for (int page = 1; page <= model.getPageCount(getCode()); page++) {
			// The list key for form "HA", page 1 is "page.HA.1".
			String[] items = model.list("page." + getCode() + "." + page);
			for (int i = 0; i < items.length; i++) {
				// An item that findItem does not find gives null, which clearFields skips.
				clearFields(model.findItem(getCode(), items[i]));
			}
		}
	}

	private static void clearFields(ModelNode element) {
		if (element == null) {
			return;
		}
		// Only data elements get a value set; groups and tables are only walked through.
		if (element instanceof DataElement) {
			element.setValue((Object) null);
		}
		// An element without children ends the walk here.
		if (element.getChildren() == null) {
			return;
		}
		// Children are emptied first, so a table's rows are already empty when it trims them
		// below.
		for (java.util.Iterator it = element.getChildren().values().iterator(); it.hasNext();) {
			clearFields((ModelNode) it.next());
		}
		if (element instanceof RecordTable) {
			// the emptied rows go, down to the rows the table always has
			((RecordTable) element).trimTrailingRows();
		}
	}

	/** Part 003: the form (type) of this instance. */
	default Form getType() {
		return getForm();
	}

	/** Part 003: removes this form instance and its own values from its document. */
	default void delete() {
		// Values are cleared before the instance is removed. If clearing throws, the instance
		// stays in its document.
		clear();
		getContainer().removeInstance(this);
	}

	/** Part 003: whether the instance is shown in the navigation (menus). */
	default boolean isVisibleInNavigation() {
		return isVisible();
	}

	/** Part 003's name of {@link #getForm()}. */
	default Form getDocumentType() {
		return getForm();
	}

	/** The code of the instance's form (e.g. "HA"). */
	default String getCode() {
		return getForm().getCode();
	}

	/** Part 003: the mode the instance is sent with (the print mode that overrides its own). */
	default void setSendMode(int mode) {
		setPrintModeOverride(mode);
	}

	/** Part 003: readies the instance for a PDF export in the print mode. */
	default void prepareExport(int mode) {
		// This adds the mode's bits directly, which has the same effect as setPrintModeOverride in
		// prepareCalculationExport.
		addFlags(mode);
	}

	/** Part 003: readies a tax calculation instance for a PDF export: the mode overrides its own. */
	default void prepareCalculationExport(int mode) {
		setPrintModeOverride(mode);
	}
}
