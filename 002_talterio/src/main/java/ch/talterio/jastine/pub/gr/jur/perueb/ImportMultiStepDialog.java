/*
 * Shows one table row per mandant passed in, lets the user tick which mandants and which of their
 * areas to take over, and runs the import on a worker thread. OK collects the rows whose takeover
 * flag is set, disables itself and starts the thread. The thread opens a ProgressDialog and hands
 * the list to the Importer, after giving it a reference to this dialog. onImportFinished takes a
 * summary keyed by row, logs each outcome, shows a final message and closes the dialog. Select all
 * and select none write column 0 through the table model, so its cascade rules apply.
 */
package ch.talterio.jastine.pub.gr.jur.perueb;

import ch.talterio.jastine.pub.gr.importer.data.FormData;
import ch.talterio.jastine.pub.gr.importer.Importer;
import ch.talterio.jfw.gui.JfwPanel;
import ch.talterio.jfw.MessageBox;
import ch.talterio.jfw.Translator;
import ch.talterio.jfw.thread.WorkerThread;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.SwingUtilities;
import javax.swing.table.TableColumn;

import org.apache.log4j.Logger;

/**
 * Import Dialog to let the user choose which mandants and which
 * of their areas are imported.
 *
 */
public class ImportMultiStepDialog extends ImportDialogBase {
	
	private static final Logger LOGGER = Logger.getLogger(
			"ch.talterio.jastine.pub.gr.perueb.DlgImportMultiSte");
	
	private ArrayList mandants;
    private Importer importer = null;
    public ProgressDialog progressDialog=null;
    
	public ImportMultiStepDialog(Frame parent, ArrayList mandants, Importer importer) {
		// The base constructor has already built and packed the empty table, so mandants and
		// importer are assigned only after it returns.
		super(parent);
	
		this.mandants = mandants;
        this.importer = importer;
		populateTable();
		
		// Must follow the assignment of mandants and populateTable, since it reads both the
		// mandant count and the table row count. It sets the content pane's preferred size, which
		// the second pack then applies.
		updateButtonStates();	
		addListeners();
		
		pack();

	}
	
	/**
	 * Get the data model of the mandants table
	 */
	protected MandantTableModel getTableModel() {
		return (MandantTableModel)getTable().getBaseModel();
	}
    
    protected void addListeners(){
        // Both selection buttons rewrite only column 0; for extended mandants, MandantTableModel
        // then copies the value into every area column.
        getSelectAllButton().addActionListener(new ActionListener(){
        		public void actionPerformed(ActionEvent e) {
        			setAllSelected(true);
        		}
        	});
        
        getSelectNoneButton().addActionListener(new ActionListener(){
        		public void actionPerformed(ActionEvent e) {
        			setAllSelected(false);
        		}
        	});
        
        getOkButton().addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                if (onOk())
                {
                	setReturnValue(1);
                }
            }
        });
        
    }
		
	/**
	 * Update all dependant states of the buttons. For eg.
	 * when there are no mandants, disable all buttons.
	 */
	protected void updateButtonStates() {
		// With an empty mandant list, all three buttons stay disabled, so OK cannot start an empty
		// import.
		getSelectAllButton().setEnabled(mandants.size() > 0);
		getSelectNoneButton().setEnabled(mandants.size() > 0);
		getOkButton().setEnabled(mandants.size() > 0);
		// The content pane is 800x400 when there are rows and 800x250 when there are none, because
		// the table area is hidden when empty.
		if(getTable().getRowCount() > 0){
			((JfwPanel)getContentPane()).setPreferredSize(new Dimension(800,400));
		} else {
			((JfwPanel)getContentPane()).setPreferredSize(new Dimension(800,250));
		}
	}
	
	/**
	 * Populate the table with data
	 */
	private void populateTable() {
        ArrayList rows = new ArrayList();
        
        Iterator iMandant = mandants.iterator();
        
        while(iMandant.hasNext()){
        	// Each element must be a FormData; any other type throws ClassCastException here.
        	rows.add(new MandantRow((FormData)iMandant.next()));
        }

		getTable().setModel(new MandantTableModel(rows));	
		// Column 1 of MandantTableModel is the mandant name.
		getTable().setSortColumn(1);
	
		resizeColumns();

		// Preselects and scrolls to the first row. With no rows, the scroll pane and its label are
		// hidden instead.
		if (getTable().getRowCount()>0){
			getTable().setRowSelectionInterval(0,0);
			getTable().scrollToSelectedRow();
		} else {
			getTableScrollPane().setVisible(false);
			tableLabel.setVisible(false);
		}
	
	}
	
	
	/**
	 * Resize the columns of the table according to
	 * the size of the table.
	 */
	private void resizeColumns() {
		// Uses the main panel's preferred width, not its current width, so the column widths
		// follow the initial layout and not later resizing.
		double width = getMainPanel().getPreferredSize().getWidth();
		
		Enumeration columns = getTable().getColumnModel().getColumns();
		while(columns.hasMoreElements()) {
			TableColumn column = (TableColumn)columns.nextElement();
			if (column.getModelIndex() == 0) {
				// Integer division comes before the percentage. A width of 780 px gives 780/100 =
				// 7, so columns 0 to 5 get 63, 301 and four times 84 (9 + 43 + 4×12 = 100
				// percent).
				column.setPreferredWidth(((int)width/100)*9);
			} else if (column.getModelIndex() == 1) {
				column.setPreferredWidth(((int)width/100)*43);
			} else if (column.getModelIndex() == 2) {
				column.setPreferredWidth(((int)width/100)*12);
			} else if (column.getModelIndex() == 3) {
				column.setPreferredWidth(((int)width/100)*12);
			} else if (column.getModelIndex() == 4) {
				column.setPreferredWidth(((int)width/100)*12);
			} else if (column.getModelIndex() == 5) {
				column.setPreferredWidth(((int)width/100)*12);
			}	
		}		
	}


		
	/**
	 * Action listener for OK button
	 */
	@Override
	public boolean onOk() {
		// If no takeover box is ticked, a warning is shown and the dialog stays open.
		if (!isAnySelected()){
			MessageBox.showWarning(this, "_ProgramName", "_PeruebDialogKeineAuswahl");
			return false;
		}
		
		// Create Worker Thread and start it
        final ArrayList selected = (ArrayList)getSelectedMandants().clone();
		WorkerThread thread = new WorkerThread("peruebWorkerThread"){
		
			public void run() {
				// The progress dialog receives this thread so that closing it can interrupt the
				// import. Its maximum is the number of selected rows.
				progressDialog = new ProgressDialog(this, selected.size());
				// The modal dialog is shown on the event thread via invokeLater; calling
				// setVisible(true) directly here would block this worker until the dialog closed.
				SwingUtilities.invokeLater(new Runnable(){
					public void run(){
						progressDialog.setVisible(true);
					}});
				importer.setDialog(ImportMultiStepDialog.this);
				importer.processAll(selected);
			}
		
		};
		
		// inhibit other buttons
		getOkButton().setEnabled(false);

		//start thread
		thread.start();
        	
		// keep the dialog open, the import closes it when finished
		return false;        
	}
    
    public void onImportFinished(HashMap summary, int singleFormularCount){
        
        Iterator overview = summary.keySet().iterator();
                
        // Any row whose code is 11, 13 or 14 clears this flag; code 10 or any other value leaves
        // it set.
        boolean returnToPerfect = true;
        while(overview.hasNext()){
        	MandantRow mandant = (MandantRow)overview.next();
        	// Codes are compared by the value's toString against "10", "11", "13" and "14". Code
        	// 10 is logged in one of two wordings, depending on whether singleFormularCount
        	// exceeds 1.
        	if (summary.get(mandant).toString().equals(String.valueOf(10))
				&& singleFormularCount > 1){
				
				//For Multiple Imports dont show a message
				LOGGER.info("Perueb: Import erfolgreich: "+
						mandant.getMandant().getIdentifier());
			} else if (summary.get(mandant).toString().equals(String.valueOf(10)) 
			) {

				LOGGER.info("Perueb: Import erfolgreich "+
					"(bei nur einem Import wurde nicht automatisch gespeichert): "+
					mandant.getMandant().getIdentifier());
                
			} else if (summary.get(mandant).toString().equals(String.valueOf(11))){
				returnToPerfect = false;
				LOGGER.warn("Perueb: Import fehlgeschlagen; Abbruch durch den Benutzer: "+
					mandant.getMandant().getIdentifier());
				
			} else if (summary.get(mandant).toString().equals(String.valueOf(13))){
				returnToPerfect = false;
				LOGGER.warn("Perueb: Import fehlgeschlagen; Fehler beim Speichern: "+
					mandant.getMandant().getIdentifier());
			} else if(summary.get(mandant).toString().equals(String.valueOf(14))){
			    returnToPerfect = false;
				LOGGER.warn("Perueb: Es konnten nicht alle Wertschriften korrekt übernommen werden "+
						mandant.getMandant().getIdentifier());
				// Code 14 also shows a translated message box, once for each affected row.
				MessageBox.showMessage(this, Translator.getInstance().getText("_Allgemein.Perueb"),Translator.getInstance().getMessage("_Validierung.Perueb"));
			}	
        }
        
		
    	// Finished Message
    	if (returnToPerfect){
    		// Both outcomes set return value 1 and close the dialog; they differ only in the
    		// message shown.
    		MessageBox.showMessage(this, "_PeruebLogikBenutzerErfolgreich", "_PeruebLogikBenutzerErfolgreich");
    		setReturnValue(1);
			close();
    	} else {
    		MessageBox.showMessage(this, "_PeruebLogikBenutzerAbbruch", "_PeruebLogikBenutzerAbbruch");
    		setReturnValue(1);
    		close();
    	}
    	
    }

	
	/**
	 * Sets all items in the table to a status (selected/unselected).
	 * @param selected		The status to set.
	 */
	private void setAllSelected(boolean selected) {
		for (int i=0;i<getTable().getRowCount();i++) {
			// Goes through setValueAt, so each row fires a cell update, and the model's listener
			// cascades the value to the area columns for extended mandants.
			getTableModel().setValueAt(new Boolean(selected), i, 0);
		}
		isAnySelected();
    }
    
    /**
     * Methode to determine if any box in the selection view is checked
     */
    public boolean isAnySelected(){
		for (int i=0;i<getTable().getRowCount();i++) {
			// Column 0 holds a Boolean, whose toString is "true" only for TRUE.
			if(getTableModel().getValueAt(i, 0).toString().equals("true")){
				return true;
			}
		} 
		return false;
    }

	/**
	 * Returns a copy of the table rows which are marked for takeover
	 */
    public ArrayList getSelectedMandants() {

    	// A new list is built from the model's rows, so removing unticked entries leaves the table
    	// untouched; the row objects themselves are shared.
    	ArrayList clone = new ArrayList();
    	clone.addAll(getTableModel().getRows());
    	
		Iterator iClone = clone.iterator();
		while(iClone.hasNext()){
			// Only rows whose takeover is TRUE are kept.
			if(!((MandantRowBase)iClone.next()).getTakeover()){
				iClone.remove();
			}
		}
		return clone;
    }

}
