/*
 * Adapts a list of MandantItem to a Swing table: one row per item and nine columns, a transfer
 * checkbox, the taxpayer label and seven category checkboxes. Edits go through setValueAt into the
 * item and fire a cell update. The model listens to its own events, so ticking column 0 copies
 * that value into all seven categories, while ticking a category on also sets the transfer flag.
 * The list is held by reference and is the same one MandantImportDialog filters on OK.
 */
package ch.talterio.jastine.pub.gr.nat.perueb;

import ch.talterio.jfw.TextManager;

import java.util.ArrayList;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;

public class MandantTableModel extends AbstractTableModel
{
    /**
     * Must match the number of titles and the cases 0 to 8 in getValueAt.
     */
    private static final int COLUMN_COUNT = 9;

    /**
     * Static, so the texts are looked up once when the class is initialized and later text changes
     * are not reflected.
     */
    private static String[] COLUMN_TITLES =
    {
        TextManager.getInstance().getText("_PeruebColTitelMandantNatUebernehmen"),
        TextManager.getInstance().getText("_PeruebColTitelMandantNatName"),
        TextManager.getInstance().getText("_PeruebColTitelMandantNatSchulden"),
        TextManager.getInstance().getText("_PeruebColTitelMandantNatVermietung"),
        TextManager.getInstance().getText("_PeruebColTitelMandantNatVersicherung"),
        TextManager.getInstance().getText("_PeruebColTitelMandantNatWertschriften"),
        TextManager.getInstance().getText("_PeruebColTitelMandantNatLiegenschaften"),
        TextManager.getInstance().getText("_PeruebColTitelMandantNatEffUnterhaltskosten"),
        TextManager.getInstance().getText("_PeruebColTitelMandantNatMotorfahrzeug")
    };
    
    private ArrayList<MandantItem> mandants;
    
    
    /*******************************
     * CONSTRUCTORS
     *******************************/
    public MandantTableModel(ArrayList<MandantItem> mandants)
    {
        super();
        this.mandants = mandants;
        // Registered on the model itself, so handleTableChanged sees every event it fires,
        // including its own fireTableDataChanged.
        this.addTableModelListener(new TableModelListener(){
            public void tableChanged(TableModelEvent e)
            {
                handleTableChanged(e);
            }
        });
    }

    /*******************************
     * GETTER / SETTER
     *******************************/
    public ArrayList<MandantItem> getMandants()
    {
        return mandants;
    }

    /*******************************
     * OVERRIDE
     *******************************/
    private void handleTableChanged(TableModelEvent e)
    {
        // fireTableDataChanged fires an event whose column is TableModelEvent.ALL_COLUMNS (-1),
        // which matches neither branch, so the listener does not loop on its own refresh.
        if (e.getColumn() == 0)
        {
            //Transfer checkbox changed
            //set all other values
            MandantItem item = getMandants().get(e.getFirstRow());
            // Reads the value just stored by setValueAt; column 0 holds the item's transfer
            // Boolean.
            Boolean newCheckVal = (Boolean) getValueAt(e.getFirstRow(), e.getColumn());
            item.setDebts(newCheckVal);
            item.setRental(newCheckVal);
            item.setInsurance(newCheckVal);
            item.setSecurities(newCheckVal);
            item.setProperty(newCheckVal);
            item.setMaintenance(newCheckVal);
            item.setVehicle(newCheckVal);
            fireTableDataChanged();
        }
        else if (e.getColumn() >= 2)
        {
            //One of the Checkboxes changed
            //this needs to set the select-checkbox as well
            MandantItem item = getMandants().get(e.getFirstRow());
            Boolean newCheckVal = (Boolean) getValueAt(e.getFirstRow(), e.getColumn());
            if (newCheckVal)
                item.setTransfer(newCheckVal);
            fireTableDataChanged();
        }
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex)
    {
        //Column 1 (name) is read-only
        if (columnIndex == 0 || columnIndex >= 2)
            return true;
        return false;
    }

    @Override
    public Class<?> getColumnClass(int columnIndex)
    {
        // Takes the class of the first row's value, so the Boolean columns report Boolean.class,
        // which JTable renders as checkboxes; with no rows it falls back to the AbstractTableModel
        // default.
        if (this.getRowCount() > 0)
            return this.getValueAt(0, columnIndex).getClass();
        return super.getColumnClass(columnIndex);
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex)
    {
        MandantItem item = getMandants().get(rowIndex);
        // Columns 1 and any unknown index change nothing, yet a cell update is still fired below.
        switch(columnIndex)
        {            
            case 0: item.setTransfer((Boolean) aValue);break;
            case 2: item.setDebts((Boolean) aValue);break;
            case 3: item.setRental((Boolean) aValue);break;
            case 4: item.setInsurance((Boolean) aValue);break;
            case 5: item.setSecurities((Boolean) aValue);break;
            case 6: item.setProperty((Boolean) aValue);break;
            case 7: item.setMaintenance((Boolean) aValue);break;
            case 8: item.setVehicle((Boolean) aValue);break;
        }
        // This event reaches handleTableChanged, which cascades a column 0 change into the
        // categories.
        fireTableCellUpdated(rowIndex, columnIndex);
    }

    public Object getValueAt(int rowIndex, int columnIndex)
    {
        MandantItem item = mandants.get(rowIndex);
        switch(columnIndex)
        {
            case 0: return item.getTransfer();
            case 1: return item.getMandant().getTaxpayerLabel();
            case 2: return item.getDebts();
            case 3: return item.getRental();
            case 4: return item.getInsurance();
            case 5: return item.getSecurities();
            case 6: return item.getProperty();
            case 7: return item.getMaintenance();
            case 8: return item.getVehicle();
        }
        // Reached only for an index outside 0 to 8.
        return null;
    }

    public int getColumnCount()
    {
        return COLUMN_COUNT;
    }

    public int getRowCount()
    {
        return mandants.size();
    }

    public String getColumnName(int column)
    {
        return COLUMN_TITLES[column];
    }
}
