package ch.talterio.jastine.gui;

import ch.talterio.jastine.form.item.FormItem;
import ch.talterio.jastine.model.ComponentBuilder;
import ch.talterio.jastine.model.FormInstance;

import ch.talterio.jastine.model.ColumnFormat;

import java.awt.Component;
import java.awt.Container;
import java.util.Iterator;

import javax.swing.JPanel;

/**
 * A form page (see {@link VisualFormPage}): shows the fields of one page of a form instance and
 * is told about changes of its fields.
 */
public interface ChangeNotifier {

	FormInstance getForm();

	int getFormId();

	int getTabIndex();

	/** Called once after the page is built. */
	void onInit();

	/** Puts radio-style buttons that share a caption into one group. */
	void initGroups();

	/** Moves the focus to the page's first field. */
	void focusDefault();

	/** Reloads every field from the model. */
	void refreshAll();

	/** Clears the fields that belong to the table group. */
	void clearForGroup(ComponentBuilder group);

	double getZoomFactor();

	/** The factor field sizes are scaled with. */
	default double getScaleFactor() {
		// Fields scale with the zoom unless a page overrides this.
		return getZoomFactor();
	}

	JPanel getPanel();

	/** The page as a component to show (in a scroll pane). */
	Component asComponent();

	/** Ends the page's activity before it is released. */
	void deactivate();

	void destruct();

	Container getParent();

	int getComponentCount();

	Component getComponent(int index);

	/** A read-only field was selected; pages that react to it override this. */
	default void itemSelected(FormItem item) {
	}

	/** The user action of a field was triggered; pages that react to it override this. */
	default void itemActivated(FormItem item) {
	}

	/** A field got the focus; pages that track it override this. */
	default void setFocusedItem(FormItem item) {
	}

	/** The overlay layer drawn over the page, null when there is none. */
	default Component getOverlay() {
		return null;
	}

	/** The page's items (form fields), in page order. */
	Iterator iterateComponents();

	/** The page's items that are bound to a data element. */
	Iterator iterateModels();

	/** The items of one table group. */
	Iterator iterateGroup(ComponentBuilder group);

	/** All items, bound or not. */
	Iterator iterateAllModels();

	/** The page's items that are not table cells. */
	Iterator iterateOtherComponents();

	/** The column layout the page is bound to (table pages). */
	ColumnFormat getBinding();

	// The names the other parts of the framework use for the same members:

	/** Where the focus was last on each page. */
	default FocusMemory getFocusMemory() {
		// One memory is shared by all pages; getPageKey tells them apart.
		return FocusMemory.getShared();
	}

	/** Key of this page in the focus memory: the form instance and the page index. */
	default String getPageKey() {
		// Form key "F1" on page 2 gives "F1#2"; a page without a form gives "#2", so such pages
		// share keys by page number.
		return (getForm() == null ? "" : getForm().getKey()) + "#" + getFormId();
	}

	/** Index of the page within its form (the page number the page was created for). */
	default int getTopicIndex() {
		return getFormId();
	}

	default int getPageNumber() {
		return getFormId();
	}

	default FormInstance getFormInstance() {
		return getForm();
	}

	default Iterator itemIterator() {
		return iterateComponents();
	}

	default Iterator fieldIterator() {
		return iterateComponents();
	}

	default Iterator getFormFields() {
		return iterateComponents();
	}

	default Iterator getItems(ComponentBuilder group) {
		return iterateGroup(group);
	}

	default Iterator getDocumentItems() {
		return iterateModels();
	}

	default Iterator getAllItems() {
		return iterateAllModels();
	}

	default ColumnFormat getColumnFormat() {
		return getBinding();
	}

	/** Locks the page against edits (VisualFormPage). */
	void setLocked(boolean locked);

	default void lock() {
		setLocked(true);
	}

	/** Builds the page after it was created: its init hook and its button groups. */
	default void build() {
		onInit();
		initGroups();
	}

	default void buildComponents() {
		build();
	}

	default void refresh() {
		refreshAll();
	}

	default Component getView() {
		return asComponent();
	}

	/** Stops the page's updates (its edits are applied) while it is hidden or re-zoomed. */
	default void pauseUpdates() {
		// Same as deactivate, so a paused page has applied its edits.
		deactivate();
	}

	/** Starts the page's updates again (it becomes the active page). */
	default void resumeUpdates() {
		// Only moves the focus; it does not reload the fields, refresh does that.
		focusDefault();
	}

	default Iterator iterator() {
		return iterateComponents();
	}

	default void refreshForm() {
		refreshAll();
	}

	default void updateValues() {
		refreshAll();
	}

	// Print lifecycle: pages that print differently from the screen override these.

	default void setPrinting(boolean printing) {
	}

	/**
	 * Drops the form, element and page arguments; pages that need them override this overload.
	 */
	default void setPrinting(boolean printing, FormInstance form, int element, int page, int formNumber) {
		setPrinting(printing);
	}

	/**
	 * initPrinting and beginPrint do the same by default, and preview is not passed on.
	 */
	default void initPrinting(boolean preview, FormInstance form, int element, int page, int formNumber) {
		setPrinting(true, form, element, page, formNumber);
	}

	default void beginPrint(boolean preview, FormInstance form, int element, int page, int formNumber) {
		setPrinting(true, form, element, page, formNumber);
	}

	default void endPrint(boolean preview, FormInstance form, int element, int page, int formNumber) {
		// Always passes false, so overriding the five-argument setPrinting covers both start and
		// end.
		setPrinting(false, form, element, page, formNumber);
	}

	default void preparePrint() {
	}

	/** Builds the page's items (pages that build lazily override this). */
	default void buildForm() {
	}

	/** Lays the items out again. */
	default void layoutPage() {
		// Pages that are not Containers are left as they are.
		if (this instanceof Container) ((Container) this).doLayout();
	}

	default double getPrintOffsetX() {
		return 0;
	}

	default double getPrintOffsetY() {
		return 0;
	}

	default boolean isHeaderHidden() {
		return false;
	}

	default boolean isFooterHidden() {
		return false;
	}

	default void setBusy(boolean busy) {
		// Only a page that is a Component shows the busy cursor; for other pages the call does
		// nothing.
		if (this instanceof Component)
			((Component) this).setCursor(java.awt.Cursor.getPredefinedCursor(busy ? java.awt.Cursor.WAIT_CURSOR : java.awt.Cursor.DEFAULT_CURSOR));
	}

	/** Whether the page shows a table (list) page, i.e. is bound to a column layout. */
	default boolean isTableMode() {
		// A page without a column layout is a plain form page.
		return getBinding() != null;
	}

	/** The popup menu of a table's rows as the page wants it (the page may add its own entries). */
	default ch.talterio.jfw.gui.ContextMenu decorateMenu(ch.talterio.jfw.gui.ContextMenu menu,
			ch.talterio.jastine.border.TableSelectionActions actions) {
		return menu;
	}

	/** Index of the page within its form (the form instance's page this page shows). */
	default int getPage() {
		return getFormId();
	}

	/** Called before the page is hidden (TaxManager.onFormPageHide). */
	default void beforeHide() {
		// Goes through onHide, so overriding onHide covers both.
		onHide();
	}

	/** The page is being hidden: its items apply their edits and the page stops being active. */
	default void onHide() {
		deactivate();
	}

	/** The page has been shown; pages that react to it override this. */
	default void onShow() {
	}

	/** Ends the editing on the page before it is released (table dialog pages): the items apply their edits. */
	default void finish() {
		deactivate();
	}

	/** The model behind the page changed (rows added, removed or moved): the fields are reloaded. */
	default void modelChanged() {
		// modelChanged, refresh, refreshForm and updateValues all reload every field.
		refreshAll();
	}

	/** Whether the page's form stands more than once in the tax model (has repetitions). */
	default boolean isRepeated() {
		FormInstance form = getForm();
		// A page without a form is never repeated.
		if (form == null)
			return false;
		// Stops at the second occurrence found; a single occurrence is not a repetition.
		Iterator it = ch.talterio.jastine.TaxManager.getInstance().getTaxModelData().getRepetitions(form);
		int count = 0;
		while (it.hasNext()) {
			it.next();
			if (++count > 1)
				return true;
		}
		return false;
	}
}
