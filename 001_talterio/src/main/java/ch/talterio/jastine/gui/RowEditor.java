package ch.talterio.jastine.gui;

import javax.swing.table.TableCellEditor;

/** Edits the cells of a table dialog's rows (the grid's cell editor). */
public interface RowEditor extends TableCellEditor {
}
