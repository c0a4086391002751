package ch.talterio.jastine.model;

import ch.talterio.jastine.form.item.FormItem;

/**
 * A sum printed with a table layout's bands (006 print/TaxPageable): the form item that shows the
 * sum of one table column over a range of rows.
 */
public class SumField {

	private final FormItem item;
	private final String columnName;
	private int startRow;
	private int endRow;

	public SumField(FormItem item, String columnName) {
		this.item = item;
		this.columnName = columnName;
	}

	/** The rows (first and last, both included) the sum covers. */
	public void setRowRange(int startRow, int endRow) {
		this.startRow = startRow;
		this.endRow = endRow;
	}

	/** The item, bound to the column's sum over the row range of the table. */
	public FormItem getItem(ComponentBuilder table) {
		// A new field is made on each call, so the sum is a snapshot of the table at call time.
		DecimalField sum = new DecimalField();
		sum.applyValue(Double.valueOf(table.computeSum(columnName, startRow, endRow)));
		// The same item is rebound on every call.
		item.setPageSettings(sum);
		return item;
	}
}
