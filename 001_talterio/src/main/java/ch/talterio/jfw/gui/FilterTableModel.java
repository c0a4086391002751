package ch.talterio.jfw.gui;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * A table model showing the rows of another model that a filter lets through: {@link #rows} holds
 * the indexes of the shown rows in {@link #model} (all rows until a subclass filters).
 */
public class FilterTableModel extends AbstractTableModel {

	private static final long serialVersionUID = 1L;

	protected final TableModel model;

	/**
	 * Integer indexes into model, in shown order: shown row n is model row rows.get(n).
	 */
	protected final List rows = new ArrayList();

	public FilterTableModel(TableModel model) {
		this.model = model;
		// The rows are taken once here; rows the model gains later are not shown until rows is
		// changed.
		for (int i = 0; i < model.getRowCount(); i++) {
			rows.add(Integer.valueOf(i));
		}
	}

	public int getRowCount() {
		return rows.size();
	}

	public int getColumnCount() {
		return model.getColumnCount();
	}

	public String getColumnName(int column) {
		return model.getColumnName(column);
	}

	public Object getValueAt(int row, int column) {
		// Only the row is mapped; column indexes are the same in both models.
		return model.getValueAt(((Integer) rows.get(row)).intValue(), column);
	}
}
