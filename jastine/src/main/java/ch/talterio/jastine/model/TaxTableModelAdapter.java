/*
 * Presents a ComponentBuilder's table with rows and columns swapped, forwarding each cell call to
 * the underlying TableModel or builder with the two index arguments exchanged. The row count comes
 * from the column format entries for the builder's key, and the column count from the model's
 * rows.
 */
package ch.talterio.jastine.model;

import ch.talterio.jastine.TaxManager;

import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

/**
 * TaxTableModelAdapter gives a transposed view of a TaxModel table:
 * rows and columns are swapped.
 */
public class TaxTableModelAdapter implements JstTableModel {
    private ComponentBuilder table;
    private TableModel       model;
    private ColumnFormat     rowIndex;

    /**
     * Constructor. Create an adapter for <code>table</code>.
     * @param table ComponentBuilder to get the values from
     */
    public TaxTableModelAdapter(ComponentBuilder table) {
        // The model and column format are looked up once here, so later changes to the builder are
        // not seen.
        this.table = table;
        model = table.getTableModel();
        rowIndex = TaxManager.getInstance().getTaxModelData().getColumnFormat(table.getColumnFormatKey());
    }

    @Override
    public int getRowCount() {
        return rowIndex.getEntries().length;
    }

    @Override
    public int getColumnCount() {
        return model.getRowCount();
    }

    @Override
    public String getColumnName(int column) {
        return null;
    }

    @Override
    public Class getColumnClass(int column) {
        return null;
    }

    @Override
    public boolean isCellEditable(int column, int row) {
        return model.isCellEditable(row, column);
    }

    /**
     * The first argument becomes the model's column index, so getValueAt(2, 5) reads model row 5,
     * column 2.
     */
    @Override
    public Object getValueAt(int column, int row) {
        return model.getValueAt(row, column);
    }

    @Override
    public void setValueAt(Object aValue, int column, int row) {
        model.setValueAt(aValue, row, column);
    }

    /**
     * Listeners register on the model itself and receive its events in model coordinates.
     */
    @Override
    public void addTableModelListener(TableModelListener listener) {
        model.addTableModelListener(listener);
    }

    @Override
    public void removeTableModelListener(TableModelListener listener) {
        model.removeTableModelListener(listener);
    }

    @Override
    public ModelNode getElement(int column, int row) {
        return table.getCellElement(row, column);
    }
}
