package ch.talterio.jastine.model;

import ch.talterio.jastine.handler.ClickHandler;
import ch.talterio.jastine.print.JstReportPrinter;
import ch.talterio.jfw.data.resource.Resource;

/**
 * One instance of a form in the tax model (implemented by {@link JstDefaultFormInstance}).
 */
public interface FormInstance extends Comparable<FormInstance> {

	FormInstance getParent();

	void setFlags(int pFlags_);

	int getFlags();

	boolean hasFlags(int pFlag_);

	boolean addFlags(int pFlag_);

	boolean removeFlags(int pFlag_);

	void setName(String pName_);

	String getName();

	Element2 getElement();

	Form getForm();

	void setCachedPageCount(int pCachedPageCount_);

	int getPageCount();

	void setContainer(Document2 pDocument_);

	Document2 getContainer();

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

	default Element2 getTaxElement() {
		return getElement();
	}

	/** The document the instance belongs to. */
	default Document2 getOwner() {
		return getContainer();
	}

	default Document2 getDocument() {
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

	/** The id of the instance in saved files: the path of its element. */
	default String getId() {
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

	default ch.talterio.jastine.print.FormPrinter getPagePrinter() {
		return getPrinter();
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
	default Document2 getStatusChecks() {
		return getContainer();
	}

	default int getPrintFlags() {
		return getFlags();
	}

	default void setState(int state) {
		setStatus(state);
	}

	default void addState(int state) {
		setStatus(getStatus() | state);
	}

	default boolean hasState(int state) {
		return (getStatus() & state) != 0;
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

	default Element2 getRootElement() {
		return getElement();
	}

	/** The model's static elements (the element child instances of static forms hang on). */
	default Element2 getStaticElements() {
		return getContainer().getContext().getElement("StaticElements");
	}

	/** The report printer lives and dies with the instance. */
	default void addDestructible(JstReportPrinter printer) {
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
		putPageRow(page, index);
	}

	/** Records the element id of the item last used on the page. */
	default void setValue(int page, String elementId) {
		putPageTitle(page, elementId);
	}

	/** The tax element the instance's relative paths (".|...") start at. */
	default Element2 getBaseNode() {
		return getElement();
	}

	/** Marks the instance as set up (called before its name and parent are read). */
	default void initialize() {
		setInitialized(true);
	}
}
