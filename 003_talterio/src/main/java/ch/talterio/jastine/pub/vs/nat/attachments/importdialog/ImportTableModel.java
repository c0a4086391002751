/*
 * Adapts an ImportDocument array to a two-column table in which both cells of a row hold the same
 * document, so the renderer and editor registered for ImportDocument decide what each column
 * shows.
 */
package ch.talterio.jastine.pub.vs.nat.attachments.importdialog;

import ch.talterio.jastine.pub.vs.nat.attachments.api.ImportDocument;

import javax.swing.table.AbstractTableModel;

/**
 * Converter between the item-array and the table-data.
 * Every cell returns the ImportDocument of its row, therefore the getValueAt is easy.
 */
public class ImportTableModel extends AbstractTableModel {
	/**
	 * Row i maps directly to items[i].
	 */
	ImportDocument items[] = null;
	
	public ImportTableModel(ImportDocument newItems[]) {
		items = newItems;
	}
	
	@Override
	public int getRowCount() {
		return items.length;
	}

	@Override
	public int getColumnCount() {
		return 2;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		return items[rowIndex];
	}
	
	@Override
	public String getColumnName(int columnIndex) {
		switch (columnIndex) {
			case 0:	return ch.talterio.jfw.Messages.getInstance().getString("cloud.dialog.import");
			case 1:	return ch.talterio.jfw.Messages.getInstance().getString("attachments.addeditdialog.description");
			default: return "";
		}
	}
	
	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		switch (columnIndex) {
			// Only column 0 is editable, so only the import checkbox can be toggled.
			case 0:	return true;
			default: return false;
		}
	}

	@Override
	public Class<?> getColumnClass(int columnIndex) {
		// Every column reports ImportDocument, so JTable uses the renderer and editor registered
		// for that class.
		return ImportDocument.class;
	}
}
