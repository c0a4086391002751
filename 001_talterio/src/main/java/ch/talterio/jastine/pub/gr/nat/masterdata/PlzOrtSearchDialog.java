package ch.talterio.jastine.pub.gr.nat.masterdata;

import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.core.Initializer;
import ch.talterio.jfw.MessageUtil;
import ch.talterio.jfw.format.date.DateFormatter;
import ch.talterio.jfw.gui.BaseFrame;
import ch.talterio.jfw.gui.BaseTable;
import ch.talterio.jfw.gui.InputField;
import java.awt.Window;
import ch.talterio.jastine.CodeTables;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.table.DefaultTableCellRenderer;

import org.apache.log4j.Logger;

/**
 * Dialog to search for a zip and return the selections.
 */
 
public class PlzOrtSearchDialog extends PlzOrtSearchDialogBase implements ActionListener, KeyListener { 
	/** Logging support */
	static final Logger logger = Logger.getLogger("dialoge.stammdaten");
	
	/**
	 * The list of results
	 */
	private BaseTable resultTable = null;
	/**
	 * Backing list shared with the table model; showResults changes it in place and then notifies
	 * the model.
	 */
	private ArrayList resultRows = new ArrayList();
	private PlzOrtTableModel resultModel;
	
	/**
	 * Enter binding of the result table, held while the dialog is visible so Enter reaches the
	 * default button instead of the table.
	 */
	private Object savedEnterBinding;
	
	/** Selected zip code, city combination */
	private PlzOrtEntry selected = null;
	
	/**
	 * Constructor for dialog with parent window.
	 * 
	 * @param parent parent window
	 */	
	public PlzOrtSearchDialog(Window parent)
	{
		super(parent);
		
		setUp();
	}
	
	/**
	 * Constructor for dialog with parent frame.
	 * 
	 * @param parent parent frame
	 */
	public PlzOrtSearchDialog(BaseFrame parent)
	{
		super(parent);
		
		setUp();
	}
	
	/**
	 * Constructor for dialog without parent.
	 *
	 */
	public PlzOrtSearchDialog()
	{
				
		setUp();
	}

	
	/**
	 * Any failure while building hides and disposes the dialog and logs the message, instead of
	 * throwing from the constructor.
	 */
	private void setUp() {
		try {
			this.buildDialog();
			this.registerActions();
			this.setUpTable();
			
		} catch (Exception e) {
			logger.error("Can not open search dialog: " + e.getMessage());
			this.setVisible(false);
			this.destruct();
		}
	}


	/**
	 * Initializing the dialog
	 */
	private void buildDialog()
	{		
		logger.debug("initialize()");
		
		this.configureDefaults();
		
		// set search button as default
		this.getRootPane().setDefaultButton(this.getSearchButton());
		
		// handle focus change in input fields
		this.getPlzField().addFocusListener(new java.awt.event.FocusAdapter() {
			// Temporary focus changes, such as switching windows, leave the default button as it
			// is.
			public void focusGained(FocusEvent e) {
				if (!e.isTemporary()) {
					getRootPane().setDefaultButton(getSearchButton());
				}
			}
		});
		this.getOrtField().addFocusListener(new java.awt.event.FocusAdapter() {
			public void focusGained(FocusEvent e) {
				if (!e.isTemporary()) {
					getRootPane().setDefaultButton(getSearchButton());
				}
			}
		});
	}
	
	private void configureDefaults() {
  		new Initializer().init(0);
	}
	
	private void registerActions() {
		this.getCancelButton().addActionListener(this);
		this.getOkButton().addActionListener(this);
		this.getSearchButton().addActionListener(this);
	}

	/**
	 * Triggers a semantic event to this dialog. Implements 
	 * ActionListener.
	 * 
	 * @param e AE Generated event.
	 */
	public void actionPerformed(ActionEvent e) {
		
		// Accept selection
		if (e.getSource()==this.getOkButton())
			this.acceptSelection();
		
		// Cancelation of dialog
		if (e.getSource()==this.getCancelButton())
			this.cancel(e);
			
		// Button search triggers search
		if (e.getSource()==this.getSearchButton())
			this.runSearch();
	}

	private void acceptSelection() {
		// Assumes a row is selected; with an empty result the lookup depends on how the model
		// handles the current row index.
		int rowNum = resultTable.getCurrentRow();
		this.selected = resultModel.getRow(rowNum);
		this.setVisible(false);
		this.close();
	}
	
	/**
	 * Initialize the result table.
	 */
	private void setUpTable() {
		this.resultTable = this.getResultTable();
		// The model is created once, so setUp can run again without replacing it or resetting
		// column widths.
		if (this.resultModel==null) {
			this.resultModel = new PlzOrtTableModel(this.resultRows);
			this.resultTable.setModel(this.resultModel);
			this.resultTable.getColumnModel().getColumn(0).setPreferredWidth(90);
			this.resultTable.getColumnModel().getColumn(1).setPreferredWidth(200);
		}
		this.resultTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		this.resultTable.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
		this.resultTable.getSelectionModel();
		
		// Add mouse listener to activate selection with double click
		this.getResultTable().addMouseListener(new MouseAdapter(){
			public void mouseClicked(MouseEvent e){
						if (e.getClickCount()==2) {
							acceptSelection();
						}
					}
		});
	}
	
	/**
	 * Retrieving table elements for "Plz Ort" table.
	 * 
	 * @param plz
	 * 
	 * @return Returns a collection of table rows that match the some of the criteria.
	 */
	private Vector searchByPlzOrt(String plz, String ort) {
		logger.debug("searchByPlzOrt("+plz+", "+ort+")");
		Vector result = new Vector();
		
		MessageUtil.showWait("_SucheWait");
		
		// Run search		
		Iterator iterator = AppContext.getInstance().getCodeTables().getEntries("PlzOrtOrderedByPlz").iterator();
    	CodeTables.Entry entry;
    	while (iterator.hasNext()) {
    		entry = (CodeTables.Entry)iterator.next();
    		// An empty PLZ or Ort field matches everything; otherwise PLZ must be a prefix of the
    		// code and Ort a case-insensitive prefix of the text.
    		if ((!plz.equals("") && !entry.getCode().startsWith(plz)) ||
    				(!ort.equals("") && !entry.getText().toUpperCase().startsWith(ort.toUpperCase())))
    			;
    		else 
    			result.add(new PlzOrtEntry(entry.getCode(), entry.getText()));
    	}

		// Hides the wait message after the loop; an exception inside the loop would leave it
		// shown.
		MessageUtil.hideWait();
    	
		// Return value
		return result;
	}

	/**
	 * Handle input errors by issuing corresponding messages to the user.
	 *
	 */
	private void showInputError() {
		MessageUtil.showError(this,"_SuchePlzOrt._Fehleingabe", "_SuchePlzOrt._Erfolglos");
	}
		
	@Override
	public void onPropertyChange(PropertyChangeEvent e) {
	}

	public void onItemChange(ItemEvent e) {
	}

	/**
	 * Take list coming from a search and display it in the result table. Works with lists of PlzOrtEntry
	 * elements.
	 * 
	 * @param result
	 */
	private void showResults(Vector result) {
		this.resultRows.clear();
		if (result != null) {
			this.resultRows.addAll(result);
		}
		logger.trace("showResult(): row count list: "+this.resultRows.size());
		this.resultModel.fireTableDataChanged();
		// The first row is selected so Enter or OK accepts a result right away.
		if (this.resultRows.size()>0)
			resultTable.setRowSelectionInterval(0,0);
		this.resultTable.requestFocus();
		// Once results are shown, Enter confirms the selection instead of searching again.
		this.getRootPane().setDefaultButton(this.getOkButton());
	}


	
	private void clearSearch() {
		this.showResults((Vector)null);
		this.getPlzField().setText("");
		this.getOrtField().setText("");
	}
	
	/**
	 * Take search parameters given by user and run search. Return value is total number of entries found
	 * 
	 * @return
	 */
	private int runSearch() {
		Vector result = null;

		// Clears old results first, so a failed search leaves the table empty.
		this.showResults((Vector)null);
		
		
		result = this.searchByPlzOrt(this.getPlzField().getText(), this.getOrtField().getText());
		if (result.size()==0)
			this.showInputError();
		else
			this.showResults(result);

		return result.size();
	}

	/** 
	 * Cancel search request, no entry is returned
	 * 
	 * @param e
	 */
	
	public void cancel(ActionEvent e) {
		// Clearing the selection makes getSelected return null after a cancel.
		this.selected = null;
		this.setVisible(false);
		this.close();
	}
	
	/** 
	 * Change component visibility 
	 * 
	 * @param b
	 */ 
	public void setVisible(boolean b) {
		// Runs keyReleased later so the field behaviors match the current text once the dialog
		// shows or hides.
		SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					keyReleased(null);
				}
		});
		if (b) {
			// Disable Enter key in result table			
			if (this.savedEnterBinding==null) {
    			// The binding is saved only once, so a second show does not overwrite it with
    			// null.
    			this.savedEnterBinding = SwingUtilities.getUIInputMap(this.getResultTable(), 
					JTable.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).get(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,0));			
    			SwingUtilities.getUIInputMap(this.getResultTable(), 
					JTable.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).remove(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,0));
    		}
		} else {
			// Enable Enter key in result table
    		if (this.savedEnterBinding!=null) {
    			SwingUtilities.getUIInputMap(this.getResultTable(), JTable.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,0),
					this.savedEnterBinding);
    			this.savedEnterBinding = null;
    		}
		}
		super.setVisible(b);
	}
	
	// KeyListener implementation
	public void keyTyped(KeyEvent e) {
		// noop.
	}
	public void keyPressed(KeyEvent e) {
		// noop.
	}
	public void keyReleased(KeyEvent e) {
		// When one field holds text, the other gets behavior 2; when it is empty, the other
		// reverts to its default behavior.
		if (this.getOrtField().getText().length()==0)
			this.getPlzField().resetBehavior();
		else 
			this.getPlzField().setBehavior(InputField.OPTIONAL_BEHAVIOR);
		
		if (this.getPlzField().getText().length()==0)
			this.getOrtField().resetBehavior();
		else 
			this.getOrtField().setBehavior(InputField.OPTIONAL_BEHAVIOR);
	}
	
	public PlzOrtEntry getSelected() {
		return this.selected;
	}
    
    /**
     * Class to display numbers in a suitable format
     */
    public class ResultCellRenderer extends DefaultTableCellRenderer {

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            Component component = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            if (component instanceof JLabel) {
                JLabel label = (JLabel)component;             
                label.setHorizontalAlignment(RIGHT);
                String text = null;
                if (value == null)
                    text = "";
                else if (value instanceof String)
                	text = value.toString();
                else if (value instanceof Date)
                	text = DateFormatter.format((Date)value);
                else                    
                	text = new DecimalFormat("#,##,###,###.###").format(value);
                label.setText(text);
            }
            return component;
        }

		/**
		 * Empty overrides skip layout and property-change work on every cell render.
		 */
		public void validate() {
		}
		public void revalidate() {
		}
		protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
		}
		public void firePropertyChange(String propertyName, boolean oldValue, boolean newValue) {
		}
		public void selectionChanged(ListSelectionEvent e) {
		}
    }
}//PlzOrtSearchDialog
