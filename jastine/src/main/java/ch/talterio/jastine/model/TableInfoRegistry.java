package ch.talterio.jastine.model;

import java.util.Iterator;

/**
 * The layouts of the tables of a tax model: its table page definitions, by table name.
 */
public class TableInfoRegistry {

	private final FormModel data;

	public TableInfoRegistry(FormModel data) {
		this.data = data;
	}

	/** The layout of the table, or null when the model defines none for it. */
	public TableInfo getTableInfo(ModelNode table) {
		// The search is linear and the first matching format wins; each call builds a new
		// TableInfo.
		for (Iterator i = data.tablePageDefIterator(); i.hasNext();) {
			ColumnFormat format = (ColumnFormat) i.next();
			if (table.getName().equals(format.getTableName())) {
				return new TableInfo(format);
			}
		}
		return null;
	}
}
