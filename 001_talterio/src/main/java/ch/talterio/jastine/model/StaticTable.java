package ch.talterio.jastine.model;

import java.util.Observable;

/**
 * A table of gr.nat's plainest tax model: its rows hold a cell per column, typed by the column's
 * prefix like the MDT_* fields (..._ColC text, ..._ColD date, else number); a column given as
 * {table, columns...} is a table nested in each row.
 */
public class StaticTable extends RecordTable {

	private final Object[] columns;

	public StaticTable(FormRoot root, Element parent, String name, Object[] columns) {
		super(root, parent, name);
		this.columns = columns;
	}

	@Override
	protected Row createRowNamed(String name) {
		return new StaticRow(this, name);
	}

	/** A row of the table with its cells. */
	class StaticRow extends JstAbstractTaxElement implements Row {

		private boolean selected;

		StaticRow(StaticTable table, String name) {
			super(table, name);
			for (int i = 0; i < columns.length; i++) {
				if (columns[i] instanceof Object[]) {
					Object[] nested = (Object[]) columns[i];
					Object[] nestedColumns = new Object[nested.length - 1];
					System.arraycopy(nested, 1, nestedColumns, 0, nestedColumns.length);
					new StaticTable((FormRoot) getFormRoot(), this, (String) nested[0], nestedColumns);
				} else {
					String column = (String) columns[i];
					if (column.contains("_ColC")) {
						new TextField(getFormRoot(), this, column);
					} else if (column.contains("_ColD")) {
						new DateField(getFormRoot(), this, column);
					} else {
						new DecimalField(getFormRoot(), this, column);
					}
				}
			}
		}

		@Override
		public int getIndex() {
			return indexOfRow(this);
		}

		@Override
		public boolean isEmpty() {
			for (Object cell : getChildren().values()) {
				if (cell instanceof DataElement && !((DataElement) cell).isNull()) {
					return false;
				}
			}
			return true;
		}

		@Override
		public void initialize() {
		}

		@Override
		public void refreshIfEnabled() {
		}

		@Override
		public void destroy() {
			dispose();
		}

		@Override
		public boolean isSelected() {
			return selected;
		}

		@Override
		public void setSelected(boolean selected) {
			this.selected = selected;
		}

		@Override
		public void reset() {
		}

		@Override
		public void update(Observable o, Object arg) {
		}
	}
}
