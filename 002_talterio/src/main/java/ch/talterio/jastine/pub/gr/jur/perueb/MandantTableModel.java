/*
 * Adapts a list of MandantRow objects to a six-column Swing table. Column 0 is the takeover flag,
 * column 1 the name, and columns 2 to 5 the securities, debts, real-estate and depreciation flags.
 * The model listens to its own change events to keep the takeover and area flags consistent,
 * firing a full data change after each adjustment. The row list is held by reference, not copied.
 */
package ch.talterio.jastine.pub.gr.jur.perueb;

import ch.talterio.jfw.Translator;

import java.util.ArrayList;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;

/**
 * Table model for the mandant overview
 * 
 */
public class MandantTableModel extends AbstractTableModel {
	
	// number of columns
	private static final int COLUMN_COUNT = 6;
		
	// Column names
	private static String[] columnNames = new String[] {
        Translator.getInstance().getText("_PeruebColTitelMandantJurUebernehmen"),
        Translator.getInstance().getText("_PeruebColTitelMandantJurName"),
		Translator.getInstance().getText("_PeruebColTitelMandantJurWertschriften"),
        Translator.getInstance().getText("_PeruebColTitelMandantJurSchulden"),		
		Translator.getInstance().getText("_PeruebColTitelMandantJurLiegenschaften"),        
		Translator.getInstance().getText("_PeruebColTitelMandantJurAbschreibungenUndRueckstellungen")};
    
    private ArrayList rows;
    
    public MandantTableModel(ArrayList rows) {
        super();
        this.rows = rows;
        // The model registers itself as a listener, so every fireTableCellUpdated from setValueAt
        // reaches onTableChanged.
        this.addTableModelListener(new TableModelListener(){

			public void tableChanged(TableModelEvent e) {
				onTableChanged(e);
			}
        	
        });
    }
    

    public ArrayList getRows() {
        return rows;
    }

    private void onTableChanged(TableModelEvent e) {
    	// For a cell update, getFirstRow is the edited row. The cast requires a MandantRow, not
    	// just a MandantRowBase.
    	MandantRow item = (MandantRow)getRows().get(e.getFirstRow());

    	// Ticking or unticking takeover for an extended mandant copies that value to all four
    	// areas; for a simple mandant, column 0 changes only takeover.
    	if(e.getColumn() == 0 && !item.getMandant().isSimpleMandant()){

			Boolean value = (Boolean)getValueAt(e.getFirstRow(), e.getColumn());
			item.setDebts(value);
			item.setSecurities(value);
			item.setRealEstate(value);
			item.setDepreciation(value);
			// fireTableDataChanged reports column ALL_COLUMNS (-1), so the nested call matches
			// neither branch and the recursion stops.
			fireTableDataChanged();
			
    	} else if (e.getColumn() >= 2 ){
			Boolean value = (Boolean)getValueAt(e.getFirstRow(), e.getColumn());
			// Only a TRUE area value marks the row for takeover; FALSE leaves takeover as it is.
			// For example, unticking takeover clears all areas, and ticking debts afterwards sets
			// takeover back to TRUE.
			if(value)
			item.setTakeover(value);
			fireTableDataChanged();
    		
    	}	    		
    }

    
    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
    	
    	MandantRow item = (MandantRow)getRows().get(rowIndex);
        
    	// Column 1, the name, is never editable, and the area columns are editable only for
    	// extended mandants.
    	if(columnIndex == 0)
            return true;

    	if (columnIndex >= 2 && !item.getMandant().isSimpleMandant())
            return true;
    	
    	return false;

    }

    @Override
    public Class getColumnClass(int columnIndex) {
        // Uses the class of row 0's value, Boolean for the flag columns, which JTable shows as
        // check boxes. With no rows, it falls back to Object.
        if (getRowCount() > 0)
            return getValueAt(0, columnIndex).getClass();

        return super.getColumnClass(columnIndex);
    }
    
    @Override
    public void setValueAt(Object value, int rowIndex,  int columnIndex) {
    	MandantRow item = (MandantRow)getRows().get(rowIndex);
    	
        switch (columnIndex) {
            case 0: 
                // Uebernehmen
                item.setTakeover((Boolean)value);
                break;
            case 2: 
                item.setSecurities((Boolean)value); 
                break;
            case 3: 
                item.setDebts((Boolean)value); 
                break;
            case 4: 
                item.setRealEstate((Boolean)value); 
                break;
			case 5:
				item.setDepreciation((Boolean)value);
				break;                
        }

        // Fired for every column, including column 1, where nothing is stored.
        fireTableCellUpdated(rowIndex, columnIndex);
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        Object retVal = null;
        MandantRow item = (MandantRow)rows.get(rowIndex);
        
        switch (columnIndex) {
            case 0: 
                // Uebernehmen
                retVal = item.getTakeover();
                break;
            case 1: 
	                retVal = item.getMandant().getName(); 
	                break;           
            case 2: 
                retVal = item.getSecurities();           
                break;
            case 3: 
                retVal = item.getDebts();           
                break;
            case 4: 
                retVal = item.getRealEstate();
                break;
            case 5:
	                retVal = item.getDepreciation();
	                break;

        }
        
        return retVal;
    }

    /** (non-Javadoc)
     * @see javax.swing.table.AbstractTableModel#getColumnCount()
     */
    @Override
    public int getColumnCount() {
        return COLUMN_COUNT;
    }

    /** (non-Javadoc)
     * @see javax.swing.table.AbstractTableModel#getRowCount()
     */
    @Override
    public int getRowCount() {
        return rows.size();
    }
    
    /** (non-Javadoc)
     * @see javax.swing.table.AbstractTableModel#getColumnName(int)
     */
    @Override
    public String getColumnName(int column) {
        return columnNames[column];
    }  
    
}
