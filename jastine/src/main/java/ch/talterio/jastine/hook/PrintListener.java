package ch.talterio.jastine.hook;

/**
 * The hook a program sets on the TaxManager (setPrinterHook) to take over showing, printing and
 * navigating pages that the framework cannot handle itself (table dialogs, linked sub-tables,
 * the next page). Without a hook set the framework does these itself.
 */
public interface PrintListener {

	/** The print setting of the given kind (passed on with linked sub-table items). */
	Object getPrintSetting(int kind);

	/** The page template of the given kind (the table-dialog template is kind 3). */
	Object getTemplate(int kind);

	/** Shows the target request above the given page request. */
	void show(Object page, Object target);

	/** Navigates from the page spec to the target of a page link. */
	void navigate(Object pageSpec, Object target);

	/** Shows the page after the current one. */
	void showNextPage();
}
