package ch.talterio.jastine.view;

import ch.talterio.jastine.TaxManager;
import ch.talterio.jastine.border.MarkerButton;
import ch.talterio.jastine.border.RowFocusHelper;
import ch.talterio.jastine.form.item.FormField;
import ch.talterio.jastine.form.item.FormTextField;
import ch.talterio.jastine.form.item.ScaledFontComponent;
import ch.talterio.jastine.form.item.LabelItem;
import ch.talterio.jastine.form.item.LinkedScrollBar;
import ch.talterio.jastine.model.ComponentBuilder;
import ch.talterio.jastine.model.DataElement;
import ch.talterio.jastine.model.ColumnFormat;
import ch.talterio.jastine.model.DataTaxModel;
import ch.talterio.jastine.model.ModelNode;
import ch.talterio.jastine.model.FormInstance;
import ch.talterio.jastine.model.RecordTable;

import java.awt.Component;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * A page of a form of a {@link DataTaxModel}, shown and printed: the form's PDF page (when the
 * program has one) with the page's fields at the rows of their labels, and its tables as a row of
 * column titles over a row of cells per table row. The cells are the framework's table cells: the
 * page's row navigation gives them the row actions (insert, append, delete, move), and a change
 * of the table's rows shows the page anew. Without a PDF page the page is blank ({@code Seite.pdf})
 * and each field and table gets its name as label.
 */
public class DataFormPage extends FormPanel {

	private static final long serialVersionUID = 1L;

	/** Top of the first field row, row height, label and field column, field and cell width (page points). */
	public static final int TOP = 130, ROW = 30, LABEL = 40, LEFT = 300, WIDTH = 220, CELL = 110;

	private final DataTaxModel model;

	/**
	 * The next free row. Each field, table title, header row and table row advances it by one.
	 */
	private int row;

	private boolean labels;

	/** The tables shown, each with the listener that follows its rows. */
	private final java.util.Map listeners = new java.util.HashMap();

	/**
	 * Follows the rows of the table: the cells of rows the table no longer has go at once, with the
	 * selection row and marker of their row (the row action then refreshes the cells left, a marker
	 * paints the number of the row its cells show), and the page is shown anew with the table's rows.
	 */
	private TableModelListener followRows(final RecordTable table, final List rows) {
		return new TableModelListener() {
			public void tableChanged(TableModelEvent e) {
				for (int r = rows.size() - 1; e.getType() == TableModelEvent.DELETE && r >= table.getRowCount(); r--) {
					FormField[] line = (FormField[]) rows.remove(r);
					// A snapshot taken before any removal on this line.
					Component[] shown = getComponents();
					for (int c = 0; c < line.length; c++) {
						if (line[c] != null) {
							remove(line[c]);
							for (int i = 0; i < shown.length; i++) {
								// A marker belongs to the line whose cell's selection model is the
								// one its row holds.
								if (shown[i] instanceof MarkerButton && ((MarkerButton) shown[i]).getRow().getSelection() == RowFocusHelper.getModelOf(line[c])) {
									remove(((MarkerButton) shown[i]).getRow());
									remove(shown[i]);
								}
							}
						}
					}
				}
				// Everything except updates of data rows reloads the page. That includes inserts,
				// deletes and header-row (structure) updates.
				if (e.getType() != TableModelEvent.UPDATE || e.getFirstRow() == TableModelEvent.HEADER_ROW) {
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							// Only while this page is still the one shown.
							if (TaxManager.getInstance().getCurrentFormPage() == DataFormPage.this) {
								TaxManager.getInstance().refreshFormPage();
							}
						}
					});
				}
			}
		};
	}

	public DataFormPage(FormInstance form, Integer page) {
		super(form, page);
		String code = form.getForm().getName();
		// the model the instance stands on (the check evaluates a return before TaxManager shows it)
		model = (DataTaxModel) form.getElement().getFormRoot();
		// page must not be null. Numbers below 1 are treated as page 1.
		int number = Math.max(1, page.intValue());
		// the index TaxManager shows the page anew with (refreshFormPage)
		setTabIndex(number);
		java.net.URL pdf = model.getPageUrl(code, number);
		labels = pdf == null;
		// without the program's PDF page: a blank page (shown and printed) with the labels on it
		loadMainUrl(labels ? DataFormPage.class.getResource("Seite.pdf") : pdf);
		if (labels) {
			// The title goes above the first row (top 90). Page 1 shows the code alone, page 3
			// shows the code followed by " 3".
			addLabel(code + (number > 1 ? " " + number : ""), LABEL, TOP - ROW - 10, WIDTH);
		}
		String[] items = model.getPageItems(code, number);
		// Items not found, or of other types, are skipped without using a row.
		for (int i = 0; i < items.length; i++) {
			ModelNode item = model.findItem(code, items[i]);
			if (item instanceof RecordTable) {
				addTable((RecordTable) item);
			} else if (item instanceof DataElement) {
				if (labels) {
					// The label spans from x 40 to 290 (width 250), next to the field.
					addLabel(items[i], LABEL, TOP + row * ROW, LEFT - LABEL - 10);
				}
				addField((DataElement) item, LEFT, WIDTH);
				row++;
			}
		}
	}

	/**
	 * An input field of the element at the current row: a text field as the framework's form items
	 * are built (widget.TextField), one whose required state and value the mask status evaluates.
	 */
	protected FormField addField(DataElement field, int left, int width) {
		ScaledFontComponent item = new ScaledFontComponent();
		// 19 high within a 30-point row. Callers advance row themselves.
		item.setArea(new Rectangle(left, TOP + row * ROW, width, 19));
		FormTextField text = new FormTextField();
		if (field instanceof ch.talterio.jastine.model.DateField) {
			// a date shows as it is typed (dd.MM.yyyy)
			text.setFormat(new java.text.SimpleDateFormat("dd.MM.yyyy"));
		}
		item.setComponent(text);
		item.setDataElement(field);
		item.setEditable(true);
		item.setStyle(256);
		item.reset();
		add(item);
		return item;
	}

	/** A text on the page (a form item without data element, placed and zoomed as the fields are). */
	protected void addLabel(String text, int left, int top, int width) {
		FormField label = new FormField();
		label.setArea(new Rectangle(left, top, width, 19));
		label.setComponent(new LabelItem(text));
		label.setLabel(text);
		add(label);
	}

	/** The table: its name, the titles of its columns, then a row of cells per table row. */
	protected void addTable(RecordTable table) {
		// A layout must exist for every table on the page, since it is used even without labels.
		ColumnFormat layout = model.getData().getTablePageDef(table.getName());
		if (labels) {
			// 440 wide, which is two field widths.
			addLabel(layout.getTitle(), LABEL, TOP + row * ROW, WIDTH * 2);
			row++;
		}
		String[] columns = model.list("columns." + table.getName());
		for (int c = 0; c < columns.length; c++) {
			// Column c starts at 40 + c * 110 and is 105 wide, so column 2 is at 250.
			addLabel(layout.getHeader(c), LABEL + c * CELL, TOP + row * ROW, CELL - 5);
		}
		row++;
		// the table's scroll bar (the row actions scroll with it; all rows are shown, so it stays hidden)
		LinkedScrollBar scroller = new LinkedScrollBar();
		scroller.setTable((ComponentBuilder) table);
		// The page size covers every row, so the table never needs scrolling.
		scroller.setPageSize(table.getRowCount());
		scroller.setForceHidden(true);
		FormField bar = new FormField();
		// Placed right of the last column, so with 3 columns it sits at x 370. It is at least one
		// row high, even with no rows.
		bar.setArea(new Rectangle(LABEL + columns.length * CELL, TOP + row * ROW, 15, ROW * Math.max(1, table.getRowCount())));
		bar.setComponent(scroller);
		add(bar);
		List rows = new ArrayList();
		for (int r = 0; r < table.getRowCount(); r++) {
			// Slots stay null for cells that are not DataElements, and the row listener skips
			// them.
			FormField[] line = new FormField[columns.length];
			for (int c = 0; c < columns.length; c++) {
				Object cell = table.getCellByColumn(r, columns[c]);
				// a table in the row is entered on its own (table entry)
				if (cell instanceof DataElement) {
					line[c] = addField((DataElement) cell, LABEL + c * CELL, CELL - 5);
					line[c].setBold(true);
				}
			}
			// The list index equals the table row index, which the row listener relies on.
			rows.add(line);
			row++;
		}
		TableModelListener listener = followRows(table, rows);
		// The table holds the listener, and through it this page, until destruct removes it.
		table.addTableModelListener(listener);
		listeners.put(table, listener);
	}

	@Override
	public void destruct() {
		// Listeners are detached before the page itself is destroyed.
		for (java.util.Iterator i = listeners.keySet().iterator(); i.hasNext();) {
			RecordTable table = (RecordTable) i.next();
			table.removeTableModelListener((TableModelListener) listeners.get(table));
		}
		listeners.clear();
		super.destruct();
	}
}
