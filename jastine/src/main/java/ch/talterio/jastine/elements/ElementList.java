package ch.talterio.jastine.elements;

/**
 * A table of the tax model under program 002's name: named, with rows that can be added and
 * removed down to a minimum number of rows (the same members as the model's ComponentBuilder
 * tables, which implement it).
 */
public interface ElementList {

	String getName();

	int getRowCount();

	int getMinimumRowCount();

	/** The row at the index (0-based). */
	Object getRowAt(int index);

	/** The row at the index; with {@code ensure} rows are appended until it exists (null if the table is full). */
	TableRow getRow(int index, boolean ensure);

	/** Appends an empty row. */
	void addRow();

	void removeRow(int index);

	/** The rows in their order (program 002's upload container). */
	default java.util.Iterator getIterator() {
		// A snapshot taken now: rows added or removed later are not seen, and the iterator's
		// remove does not change the table.
		java.util.List rows = new java.util.ArrayList();
		for (int i = 0; i < getRowCount(); i++) {
			rows.add(getRowAt(i));
		}
		return rows.iterator();
	}

	/** Part 003's name of {@link #getIterator()}. */
	default java.util.Iterator iterator() {
		return getIterator();
	}
}
