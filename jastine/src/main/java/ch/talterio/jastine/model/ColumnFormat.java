package ch.talterio.jastine.model;

import ch.talterio.jastine.form.item.FormItem;
import java.util.HashMap;
import java.util.Iterator;
import javax.swing.ListModel;

/**
 * The layout of a table form (implemented by {@link FormTableLayout}).
 */
public interface ColumnFormat {

	/** Builds the layout's items (before printing). */
	default void prepare() {
		createItems();
	}

	/** Drops the layout's items again. */
	default void release() {
		removeItems();
	}

	String getName();

	boolean hasEntry(String pB_);

	void addEntry(ComponentBuilder pB_, FormInstance pI_);

	void createItems();

	void removeItems();

	ComponentBuilder findEntryByChild(FormInstance n_);

	ComponentBuilder findEntryByTarget(FormInstance n_);

	int getRowIndex(ComponentBuilder pCb_, int pPageIndex_);

	FormItem getHeaderStyle();

	FormItem getBodyStyle();

	FormItem getFooterStyle();

	FormItem getTotalStyle();

	Iterator primaryLabelIterator();

	Iterator secondaryLabelIterator();

	Iterator footerLabelIterator();

	int getPadTop();

	int getGapHorizontal();

	int getPadLeft();

	int getGapVertical();

	boolean isEnabled();

	int getColumnWidth(int column_);

	int getColumnHeight(int column_);

	String getHeader(int column_);

	String getTooltip(int column_);

	void setPattern(String pPattern_);

	String getPattern();

	HashMap getProperties();

	void setSpans(int[] spans_);

	int[] getSpans();

	String[] getValueNames();

	void setFormat(String pS_);

	String getFormat();

	void setTitle(String title_);

	String getSuffix();

	int getPrecision();

	String getUnit();

	String getTitle();

	String indexOfValue(String valueName_);

	String getCellText(int column_);

	int getOffsetX();

	int getOffsetY();

	ListModel getHeaderModel();

	ComponentBuilder getTemplate();

	boolean isMultiline();

	// ------------------------------------------------------------------ print layout (006 print/TaxPageable,
	// JstReportPrinter): the layout's rows per page, row pitch and bands under the print names

	/** First table row printed on the page (page 0 = first page of the continuation form). */
	default int getStartRow(ComponentBuilder builder, int page) {
		return getRowIndex(builder, page);
	}

	/** The table the layout continues for the instance that holds it (its parent instance). */
	default ComponentBuilder getBuilderFor(FormInstance instance) {
		return findEntryByTarget(instance);
	}

	/** The table whose rows the continuation instance prints. */
	default ComponentBuilder getComponentBuilder(FormInstance instance) {
		return findEntryByChild(instance);
	}

	/** Rows on the first page (see {@link #getRowIndex}). */
	default int getFirstPageMaxRows() {
		// The print names read the layout's pad and gap values: padTop gives the first page's rows
		// and padLeft its pitch, gapHorizontal and gapVertical those of the following pages. A
		// layout that changes those values changes the printed rows.
		return getPadTop();
	}

	/** Row pitch on the first page. */
	default int getFirstPageStartY() {
		return getPadLeft();
	}

	/** Rows on each following page. */
	default int getMaxRows() {
		return getGapHorizontal();
	}

	/** Row pitch on the following pages. */
	default int getStartY() {
		return getGapVertical();
	}

	/** Extra vertical step of a row column (none unless a layout sets an offset). */
	default int getColumnStep() {
		return getOffsetY();
	}

	default int getRowsPerColumn() {
		return getOffsetX();
	}

	/** The table starts one row earlier for its group header row (as {@link #getRowIndex} counts). */
	default boolean isGrouped() {
		// A group header row needs both a header style and an enabled layout; if either is
		// missing, the table starts at its first row.
		return getHeaderStyle() != null && isEnabled();
	}

	/** Band printed at the top of a following page when rows were carried over. */
	default FormItem getCarryInBand() {
		return getHeaderStyle();
	}

	/** Band printed at the bottom of a page whose rows continue on the next page. */
	default FormItem getCarryOutBand() {
		return getFooterStyle();
	}

	/** Band printed after the last row. */
	default FormItem getEndBand() {
		return getTotalStyle();
	}

	/** Band printed once before the last fixed row of an expanded table. */
	default FormItem getExpanderBand() {
		return getBodyStyle();
	}

	/** Sum fields ({@link SumField}) printed with the carry-in band; a layout without sums has none. */
	default Iterator getCarryInSums() {
		// Each call returns a new empty iterator; layouts with sums override these three.
		return java.util.Collections.emptyIterator();
	}

	/** Sum fields printed on every page of the continuation. */
	default Iterator getControlSums() {
		return java.util.Collections.emptyIterator();
	}

	/** Sum fields printed with the expander band. */
	default Iterator getExpanderSums() {
		return java.util.Collections.emptyIterator();
	}

	/** True if the items after the expander band are left out. */
	default boolean stopsAfterExpander() {
		return false;
	}

	/** The value names of the format (one entry per row of the transposed table view). */
	default String[] getEntries() {
		return getValueNames();
	}

	/** Whether the format is the one for a table with the given filter value (its name). */
	default boolean matchesFilter(String filterValue) {
		// A null name matches no filter value, not even a null one.
		return getName() != null && getName().equals(filterValue);
	}

	// ------------------------------------------------------------------ names the table editor uses

	default int getWidth(int column) {
		return getColumnWidth(column);
	}

	default String[] getColumnNames() {
		return getValueNames();
	}

	default String getColumnName(int column) {
		String[] names = getValueNames();
		// A null name array or an out-of-range column gives null instead of an exception.
		return names == null || column < 0 || column >= names.length ? null : names[column];
	}

	default String getColumnTitle() {
		return getTitle();
	}

	default String getTableName() {
		return getName();
	}

	/** The template table the format lays out. */
	default ComponentBuilder getBuilder() {
		return getTemplate();
	}

	/** Element name to mapped element name of the format's cells. */
	default HashMap getMapping() {
		return getProperties();
	}

	/** The secondary (sub) labels of the format. */
	default java.util.List getSubLabels() {
		// Copies into a new list, so callers can change the list without touching the layout's
		// iterator.
		java.util.List labels = new java.util.ArrayList();
		for (Iterator i = secondaryLabelIterator(); i.hasNext();) {
			labels.add(i.next());
		}
		return labels;
	}

	/**
	 * Whether the cells of the table with the key are hidden on a page bound to this format: the
	 * tables the format lays out (its entries) are shown by the format itself.
	 */
	default boolean isHidden(String tableKey) {
		// Uses the same key test as hasEntry: a table the format holds is drawn by the format, not
		// as loose cells.
		return hasEntry(tableKey);
	}

	// ------------------------------------------------------------------ table editor attributes: the format's
	// properties (getProperties()) under the attribute's name; an absent attribute is false, 0 or null

	/** The attribute of the format with the given name (null when not set). */
	default Object getAttribute(String name) {
		HashMap p = getProperties();
		// A layout without properties reads as if every attribute were absent.
		return p == null ? null : p.get(name);
	}

	/** A number attribute (0 when not set). */
	default int getIntAttribute(String name) {
		Object v = getAttribute(name);
		// The value is trimmed and then parsed; a non-numeric text throws NumberFormatException.
		return v == null ? 0 : Integer.parseInt(v.toString().trim());
	}

	/** Rows and columns swapped in the editor. */
	default boolean isTransposed() {
		// An absent attribute becomes the text "null", which parses as false; only "true", in any
		// letter case, gives true.
		return Boolean.parseBoolean(String.valueOf(getAttribute("transposed")));
	}

	/** A table whose rows and columns are both keyed (a matrix). */
	default boolean isMatrix() {
		return Boolean.parseBoolean(String.valueOf(getAttribute("matrix")));
	}

	/** Columns that stay in place while the others scroll. */
	default int getFixedColumnCount() {
		return getIntAttribute("fixedColumns");
	}

	/** Columns that hold row headers. */
	default int getHeaderColumnCount() {
		return getIntAttribute("headerColumns");
	}

	/** Indexes of the columns not shown ("1,3"); null when all are shown. */
	default int[] getHiddenColumns() {
		Object v = getAttribute("hiddenColumns");
		// An absent or blank value gives null rather than an empty array.
		if (v == null || v.toString().trim().length() == 0) {
			return null;
		}
		String[] parts = v.toString().split(",");
		int[] columns = new int[parts.length];
		for (int i = 0; i < parts.length; i++) {
			// "1, 3" gives {1, 3}; an empty part, as in "1,,3", throws NumberFormatException.
			columns[i] = Integer.parseInt(parts[i].trim());
		}
		return columns;
	}

	/** Texts of the row headers ("a|b|c"); empty when the format has none. */
	default Object[] getRowHeaders() {
		Object v = getAttribute("rowHeaders");
		// The bar is escaped because split takes a regular expression; "a|b|c" gives three
		// headers, and split drops trailing empty parts.
		return v == null ? new Object[0] : v.toString().split("\\|");
	}

	default String getFooter() {
		Object v = getAttribute("footer");
		return v == null ? null : v.toString();
	}

	default String getHelpContext() {
		Object v = getAttribute("helpContext");
		// Without a helpContext attribute, the format's name serves as the context.
		return v == null ? getName() : v.toString();
	}

	default String getHelpKey() {
		Object v = getAttribute("helpKey");
		return v == null ? null : v.toString();
	}

	/** Class of the cell renderer of the format (null: the default renderer). */
	default String getRendererClassName() {
		Object v = getAttribute("renderer");
		return v == null ? null : v.toString();
	}

	/** Class of the component factory of the format's cells (null: the default factory). */
	default String getClassName() {
		Object v = getAttribute("factory");
		return v == null ? null : v.toString();
	}

	default int getFormatFlags() {
		return getIntAttribute("flags");
	}

	/** Element name to the element shown beside it in the same cell. */
	default java.util.Map getValueMap() {
		// The same map that getProperties returns.
		return getMapping();
	}

	/** The pattern of the column: the format's pattern (one for all columns). */
	default String getPattern(int column) {
		// The column is ignored, so every column shares one pattern.
		return getPattern();
	}
}
