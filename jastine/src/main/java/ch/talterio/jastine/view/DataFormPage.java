package ch.talterio.jastine.view;

import ch.talterio.jastine.TaxManager;
import ch.talterio.jastine.form.item.FormField;
import ch.talterio.jastine.form.item.LabelItem;
import ch.talterio.jastine.model.DataElement;
import ch.talterio.jastine.model.DataTaxModel;
import ch.talterio.jastine.model.Element2;
import ch.talterio.jastine.model.FormInstance;
import ch.talterio.jastine.model.RecordTable;
import ch.talterio.jastine.widget.TextField;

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

	private final List tables = new ArrayList();

	private int row;

	private boolean labels;

	private final TableModelListener rowsChanged = new TableModelListener() {
		public void tableChanged(TableModelEvent e) {
			if (e.getType() != TableModelEvent.UPDATE || e.getFirstRow() == TableModelEvent.HEADER_ROW) {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						if (TaxManager.getInstance().getCurrentFormPage() == DataFormPage.this) {
							TaxManager.getInstance().refreshFormPage();
						}
					}
				});
			}
		}
	};

	public DataFormPage(FormInstance form, Integer page) {
		super(form, page);
		String code = form.getForm().getName();
		DataTaxModel model = (DataTaxModel) TaxManager.getInstance().getTaxModel();
		int number = Math.max(1, page.intValue());
		// the index TaxManager shows the page anew with (refreshFormPage)
		setTabIndex(number);
		java.net.URL pdf = model.getPageUrl(code, number);
		labels = pdf == null;
		// without the program's PDF page: a blank page (shown and printed) with the labels on it
		loadSideUrl(labels ? DataFormPage.class.getResource("Seite.pdf") : pdf);
		if (labels) {
			addLabel(code + (number > 1 ? " " + number : ""), LABEL, TOP - ROW - 10, WIDTH);
		}
		String[] items = model.getPageItems(code, number);
		for (int i = 0; i < items.length; i++) {
			Element2 item = model.findItem(code, items[i]);
			if (item instanceof RecordTable) {
				addTable((RecordTable) item);
			} else if (item instanceof DataElement) {
				if (labels) {
					addLabel(items[i], LABEL, TOP + row * ROW, LEFT - LABEL - 10);
				}
				addField((DataElement) item, LEFT, WIDTH);
				row++;
			}
		}
	}

	/** An input field of the element at the current row. */
	protected FormField addField(DataElement field, int left, int width) {
		TextField item = new TextField(this, left, TOP + row * ROW, width, field);
		add(item);
		return item;
	}

	/** A text on the page. */
	protected void addLabel(String text, int left, int top, int width) {
		FormField label = new FormField();
		label.setArea(new Rectangle(left, top, width, 19));
		label.setComponent(new LabelItem(text));
		label.setLabel(text);
		add(label);
	}

	/** The table: its name, the titles of its columns, then a row of cells per table row. */
	protected void addTable(RecordTable table) {
		if (labels) {
			addLabel(table.getName(), LABEL, TOP + row * ROW, WIDTH * 2);
			row++;
		}
		String[] columns = ((DataTaxModel) TaxManager.getInstance().getTaxModel()).list("columns." + table.getName());
		for (int c = 0; c < columns.length; c++) {
			addLabel(columns[c], LABEL + c * CELL, TOP + row * ROW, CELL - 5);
		}
		row++;
		for (int r = 0; r < table.getRowCount(); r++) {
			for (int c = 0; c < columns.length; c++) {
				Object cell = table.getCellByColumn(r, columns[c]);
				if (cell instanceof DataElement) {
					addField((DataElement) cell, LABEL + c * CELL, CELL - 5).setBold(true);
				}
			}
			row++;
		}
		table.addTableModelListener(rowsChanged);
		tables.add(table);
	}

	@Override
	public void destruct() {
		for (int i = 0; i < tables.size(); i++) {
			((RecordTable) tables.get(i)).removeTableModelListener(rowsChanged);
		}
		tables.clear();
		super.destruct();
	}
}
