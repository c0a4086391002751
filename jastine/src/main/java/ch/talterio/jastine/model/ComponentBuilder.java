package ch.talterio.jastine.model;

import java.util.Iterator;

/**
 * A table of the tax model, built of rows (implemented by {@link RecordTable}).
 */
public interface ComponentBuilder {

	int getRowCount();

	Row getRowAt(int rowIndex);

	void insertRow(int index);

	String getName();

	void removeRow(int index);

	int indexOfRow(Row row);

	Object getValueAt(int rowIndex, int columnIndex);

	Iterator rowIterator();

	Element getCell(int rowIndex, int colIndex);

	int getMinRowCount();
}
