package ch.talterio.jastine.model;

/**
 * The page description of a form class ({@link DefaultFormClass} holds one): the page classes
 * shown on screen and printed per page index, the printer class and how its pages are numbered
 * and placed on sheets.
 */
public interface FormTemplate {

	/** Highest page index of the form. */
	int getMaxPageIndex();

	/** The screen page class of the page index (null: the mask factory builds the page). */
	PageClass getVisualPage(int index);

	/** The print page class of the page index. */
	PageClass getPrintPage(int index);

	/** Class name of the form's printer (null: the default printer). */
	String getPrinterClassName();

	/** Pages after which the page numbering starts again (0: none). */
	int getPageCycle();

	/** Key of the numbering the form's pages count in (null: own numbering). */
	String getNumberingKey();

	/** Fixed number of the form's first page (0: counted). */
	int getFixedPageNumber();

	/** Whether the form starts on a new sheet (duplex printing). */
	boolean startsOnNewSheet();

	/** Whether the sheet ends after the form (duplex printing). */
	boolean endsSheet();

	/** Pages of the form. */
	default int getPageCount() {
		// Page indexes start at 0, e.g. a maximum index of 2 means 3 pages.
		return getMaxPageIndex() + 1;
	}

	/** Page index i as a row cell: its screen page class (null when the form has no such page). */
	default PageClass getCell(int index) {
		// Only indexes above the maximum are caught. A negative index goes on to getVisualPage
		// unchanged.
		return index > getMaxPageIndex() ? null : getVisualPage(index);
	}

	default int getRowCount() {
		return getMaxPageIndex();
	}
}
