/*
 * Shows the TaxDocuments that can be imported, lets the user tick which ones and which categories
 * to transfer, and runs the import on a background worker. The constructor wraps each TaxDocument
 * in a MandantItem, builds a MandantTableModel, sizes the columns, enables the buttons and wires
 * the listeners, then packs. Pressing OK copies the items whose transfer flag is set, opens a
 * ProgressDialog on the worker and passes the copy to ImportPreCheck.importAll; the dialog stays
 * open meanwhile. Outcomes come back through showResults, which logs each item's result code,
 * shows one summary message and closes the dialog with return value OK.
 */
package ch.talterio.jastine.pub.gr.nat.perueb;

import ch.talterio.jastine.pub.gr.taxform.ImportPreCheck;
import ch.talterio.jastine.pub.gr.dom.TaxDocument;
import ch.talterio.jfw.MessageUtil;
import ch.talterio.jfw.TextManager;
import ch.talterio.jfw.thread.WorkerThread;
import ch.talterio.jfw.swing.JfwPanel;

import java.awt.Dimension;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import javax.swing.SwingUtilities;
import javax.swing.table.TableColumn;

import org.apache.log4j.Logger;

public class MandantImportDialog extends MandantDialogBase
{
    /**
     * The logger category is a fixed string, not this class name, so logging configuration has to
     * target that string.
     */
    private static final Logger LOGGER = Logger.getLogger("ch.talterio.jastine.pub.gr.perueb.DlgImportMultiSte");
    /**
     * Kept by reference; its size decides whether the buttons are enabled.
     */
    private ArrayList<TaxDocument> mandants;
    private ImportPreCheck importer = null;
    
    /**
     * Stays null until OK is pressed; the worker thread assigns it in onOk.
     */
    public ProgressDialog progressDialog = null;

    /*******************************
     * CONSTRUCTORS
     *******************************/
    public MandantImportDialog(Frame parent, ArrayList<TaxDocument> mandants, ImportPreCheck importer)
    {
        super(parent);
        this.mandants = mandants;
        this.importer = importer;
        // Order matters: the table must be filled before updateButtons reads its row count, and
        // the final pack applies the preferred size that updateButtons sets.
        initTable();
        updateButtons();
        initListeners();
        pack();
    }

    /*******************************
     * GETTER / SETTER
     *******************************/
    protected MandantTableModel getTableModel()
    {
        // Returns the underlying model installed by initTable, cast back to MandantTableModel to
        // reach the MandantItem list.
        return (MandantTableModel) getTable().getBaseModel();        
    }

    /*******************************
     * OVERRIDE
     *******************************/
    
    protected void initListeners()
    {
        getSelectAllButton().addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent e)
            {
                setAllSelected(true);
            }
        });
        this.getSelectNoneButton().addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent e)
            {
                setAllSelected(false);
            }
        });
        getOkButton().addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent e)
            {
                // onOk returns false on every path shown, so the return value is set later by
                // showResults once the import has finished.
                if (onOk())
                {
                    setReturnValue(OK);
                }
            }
        });
    }
    
    /**
     * Enables all three buttons exactly when the client list is not empty and makes the content
     * pane 800 by 400 with rows, or 800 by 250 when the table is hidden.
     */
    protected void updateButtons()
    {
        getSelectAllButton().setEnabled(mandants.size() > 0);
        getSelectNoneButton().setEnabled(mandants.size() > 0);
        getOkButton().setEnabled(mandants.size() > 0);
        if (getTable().getRowCount() > 0)
            ((JfwPanel) getContentPane()).setPreferredSize(new Dimension(800, 400));
        else
            ((JfwPanel) getContentPane()).setPreferredSize(new Dimension(800, 250));
    }

    private void initTable()
    {
        // One MandantItem per TaxDocument in list order; each starts with every flag ticked, so by
        // default all clients and categories are transferred.
        ArrayList<MandantItem> items = new ArrayList<MandantItem>();
        for (TaxDocument td : mandants)
            items.add(new MandantItem(td));
        getTable().setModel(new MandantTableModel(items));
        // Sorts by column 1, the taxpayer name.
        getTable().setSortColumn(1);
        setColumnWidths();
        if (getTable().getRowCount() > 0)
        {
            // Selects the first row; with no rows the scroll pane and label are hidden instead.
            getTable().setRowSelectionInterval(0, 0);
            getTable().updateSelection();
        }
        else
        {
            getScrollPane().setVisible(false);
            mandantLabel.setVisible(false);
        }

    }

    /**
     * Sets each width as (integer panel width / 100) times a percentage: 9 for the checkbox, 43
     * for the name and 12 for model columns 2 to 5, summing to 100. With a 780 pixel width the
     * integer division gives 7, so widths become 63, 301 and 84; columns 6 to 8 keep their default
     * widths.
     */
    private void setColumnWidths()
    {
        double panelWidth = getCenterPanel().getPreferredSize().getWidth();
        Enumeration<?> enu = getTable().getColumnModel().getColumns();
        while (enu.hasMoreElements())
        {
            TableColumn col = (TableColumn) enu.nextElement();
            if (col.getModelIndex() == 0)
            {
                col.setPreferredWidth(((int) panelWidth / 100) * 9);
            }
            else if (col.getModelIndex() == 1)
            {
                col.setPreferredWidth(((int) panelWidth / 100) * 43);
            }
            else if (col.getModelIndex() == 2)
            {
                col.setPreferredWidth(((int) panelWidth / 100) * 12);
            }
            else if (col.getModelIndex() == 3)
            {
                col.setPreferredWidth(((int) panelWidth / 100) * 12);
            }
            else if (col.getModelIndex() == 4)
            {
                col.setPreferredWidth(((int) panelWidth / 100) * 12);
            }
            else if (col.getModelIndex() == 5)
            {
                col.setPreferredWidth(((int) panelWidth / 100) * 12);
            }
        }
    }
    
    public boolean onOk()
    {                
        // Warns and keeps the dialog open when no row has its transfer box ticked.
        if (!hasSelection())
        {
            MessageUtil.showWarning(this, "_ProgramName", "_PeruebDialogKeineAuswahl");            
            return false;
        }
        // The worker gets its own list object; the MandantItem objects inside are still the ones
        // the table model holds.
        final ArrayList<MandantItem> selected = (ArrayList<MandantItem>) getSelectedMandants().clone();
        
        WorkerThread peruebWorker = new WorkerThread("peruebWorkerThread"){
            @Override
            public void run()
            {
                //show progressbar
                progressDialog = new ProgressDialog(MandantImportDialog.this, this, selected.size());
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        progressDialog.setVisible(true);
                    }
                });
                //start work 
                importer.setProgressDialog(MandantImportDialog.this);
                importer.importAll(selected);
            }
        };
        // Disabling OK before starting means a second click cannot launch another worker during
        // the import.
        this.getOkButton().setEnabled(false);        
        peruebWorker.start();
        return false;
    }

    
    /**
     * Matches each result by its string form against the codes 10, 11, 13, 14 and 16, so an
     * Integer or a String of that value both match. Code 10 only logs, with a different text when
     * count is 1; the others clear success, 16 also sets isErrorMandantData and 14 also shows a
     * message for that item. A value matching none of these leaves success unchanged. Every path
     * then ends with setReturnValue(OK) and close.
     */
    public void showResults(HashMap<MandantItem, ?> results, int count) 
    {    	
    	boolean success = true;
    	boolean isErrorMandantData = false;
    	Set<MandantItem> mandantSet = results.keySet(); 
    	Iterator<MandantItem> mapItetrator = mandantSet.iterator();
    	while (mapItetrator.hasNext()) 
    	{
			MandantItem mandant = mapItetrator.next();
			if (results.get(mandant).toString().equals(String.valueOf(10)) && count >1)
			{
				LOGGER.info("Perueb: Import erfolgreich: " + mandant.getMandant().getSourcePath());
				continue;
			}
			else if (results.get(mandant).toString().equals(String.valueOf(10)))
			{
				LOGGER.info("Perueb: Import erfolgreich (bei nur einem Import wurde nicht automatisch gespeichert): " + mandant.getMandant().getSourcePath());
				continue;
			}
			else if (results.get(mandant).toString().equals(String.valueOf(11)))
			{
				success = false;
				LOGGER.warn("Perueb: Import fehlgeschlagen; Abbruch durch den Benutzer: " + mandant.getMandant().getSourcePath());
				continue;
			}   
			else if( results.get(mandant).toString().equals(String.valueOf(13)))
	        {
	            success = false;
	            LOGGER.warn("Perueb: Import fehlgeschlagen; Fehler beim Speichern: " + mandant.getMandant().getSourcePath());                
	        }
			else if( results.get(mandant).toString().equals(String.valueOf(16)))
	        {
	            success = false;
	            isErrorMandantData = true;
	            LOGGER.warn("Perueb: Import fehlgeschlagen; Fehler beim Mandant: " + mandant.getMandant().getSourcePath());                	            
	            continue;
	        }
			else if( results.get(mandant).toString().equals(String.valueOf(14)))
	        {
	            success = false;	      
	            LOGGER.warn("Perueb: Es konnten nicht alle Wertschriften korrekt übernommen werden " + mandant.getMandant().getSourcePath());                	            
	            // Shown inside the loop, so one message appears for each item with code 14, before
	            // the summary message.
	            MessageUtil.showMessage(this, TextManager.getInstance().getText("_Allgemein.Perueb"), TextManager.getInstance().getMessage("_Validierung.Perueb"));
	        }
		}
    	

    	// Precedence: all items successful gives the success message; otherwise any code 16 gives
    	// the invalid-data message; else the general abort message. Example: results {A=10, B=16}
    	// clear success and set isErrorMandantData, so the invalid-data message appears.
    	if (success)
    	{
    		MessageUtil.showMessage(this, "_PeruebLogikBenutzerErfolgreich", "_PeruebLogikBenutzerErfolgreich");
            setReturnValue(OK); 
            close();    		
    	} else if (isErrorMandantData) {    		
			MessageUtil.showMessage(this, TextManager.getInstance().getText("_Allgemein.Perueb"), TextManager.getInstance().getMessage("_PeruebError.invalidData"));
            setReturnValue(OK); 
            close();
    	}
    	else
    	{
    		MessageUtil.showMessage(this, "_PeruebLogikBenutzerAbbruch", "_PeruebLogikBenutzerAbbruch");            		                        
            setReturnValue(OK); 
            close();
    	}
	}
    
    /**
     * Setzt die Auswahl aller Mandanten in der Tabelle.
     */
    private void setAllSelected(boolean value)
    {
        for (int i = 0; i < getTable().getRowCount(); i++)
        {
            getTableModel().setValueAt(new Boolean(value), i, 0);
        }        
        this.hasSelection();
    }

    /**
     * Scans column 0 and returns true at the first ticked row; an empty table yields false.
     */
    public boolean hasSelection()
    {        
        for (int i = 0; i < this.getTable().getRowCount(); i++)
        {
            // Compares the string form, so Boolean.TRUE matches and false or any other value does
            // not.
            if (getTableModel().getValueAt(i, 0).toString().equals("true"))
            {            	
                return true;
            }
        }
         
        return false;
    }
    
    /**
     * Returns a new list in the model's list order, not the table's sort order, holding only items
     * whose transfer flag is true; the model's own list is not changed.
     */
    public ArrayList<MandantItem> getSelectedMandants()
    {
        ArrayList<MandantItem> selected = new ArrayList<MandantItem>();
        selected.addAll(getTableModel().getMandants());
        for (Iterator<MandantItem> it = selected.iterator(); it.hasNext();)
        {
            MandantItem item = it.next();
            if (!item.getTransfer())
                it.remove();
        }
        return selected;
    }    
}
