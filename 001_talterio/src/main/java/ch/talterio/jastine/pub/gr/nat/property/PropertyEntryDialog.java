package ch.talterio.jastine.pub.gr.nat.property;

import ch.talterio.jastine.model.Item;
import ch.talterio.jastine.model.Table;
import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.Controller;
import ch.talterio.jastine.DocumentBundle;
import ch.talterio.jastine.request.PageRequest;
import ch.talterio.jastine.pub.gr.nat.Start;
import ch.talterio.jastine.pub.gr.nat.Workflow;
import ch.talterio.jastine.pub.gr.nat.dialogs.NumberField;
import ch.talterio.jastine.pub.gr.nat.resource.StaticElementAccessor;
import ch.talterio.jfw.gui.ListBox;
import ch.talterio.jfw.ui.InputField;
import ch.talterio.jfw.gui.BaseDialog;
import ch.talterio.jfw.gui.BasePanel;
import ch.talterio.jfw.ui.CommandButton;
import ch.talterio.jfw.gui.ComboBox;
import ch.talterio.jfw.MessageUtil;
import ch.talterio.jfw.util.PathUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/** Dialog for managing information associated with a property.<br/>
* Classname: PropertyEntryDialog<br/>
*/
public class PropertyEntryDialog
    extends BaseDialog
    implements ItemListener, DocumentListener, ActionListener {

    //Navigation constant
    public static final int NAV_NONE = 0;
    public static final int NAV_FORWARD = 1;
    public static final int NAV_BACK = 2;
    
    //Main Frame
    private BasePanel mainPanel = null;
    private BasePanel centerPanel = null;
    
    //Panels
    private PropertyIncomePanel ownerPanel = null;
    private PropertyMaintenancePanel valuePanel = null;
    private PropertyPanel propertyPanel = null;
    
    //Buttons
    private CommandButton okButton;
    private CommandButton backButton;
    private CommandButton newButton;
    private CommandButton nextButton;
    private CommandButton previousButton;    
   
    //Fields
    private boolean dirty = false;
    private boolean newRow = false;       
    private int year = 0;    
    private Vector rows = null; // Vector of navigable LiegenschaftenP rows
    private int currentIndex = 0; 
           
    private Table table = null; // The LiegenschaftenP Table
    private Item currentRow = null; // The current LiegenschaftenP row being entered
    public int status;

    /** Constructor */
    public PropertyEntryDialog(Frame parent, Item row) {
        // If no usable row can be found, the dialog is closed before any of its components are
        // built.
        super(parent, "_LiegenschaftenErfassungTitel", true);
        setResizable(false);
        if (!setCurrentRow(row)) {
        	setVisible(false);
        	super.close();
        }
        else {
	    	initButtons();
	    	initLayout();
	    	initButtonListeners();
	    	fillRows();
	    	refresh();
	    	pack();
	    	// The change listeners are registered only after the first refresh, so the initial
	    	// load is not counted as an edit.
	    	registerChangeListeners(getContentPane());
	    	showDialog();
        }
    }
    
    private void initButtons(){
    	okButton = new CommandButton("_pbOK");
    	backButton = new CommandButton("_pbZurueck");
    	newButton = new CommandButton("_pbWeiterePrivatliegenschafterfassen");
    	previousButton = new CommandButton("_pbVorherige");
    	previousButton.setPreferredSize(new Dimension(105,23));
    	previousButton.setEnabled(false);
    	nextButton = new CommandButton("_pbNaechste");
    	nextButton.setPreferredSize(new Dimension(105,23));    	
    	nextButton.setEnabled(false); 
    	// getMainPanel is called here, which creates the property panel before enableCommonFields
    	// uses it.
    	getContentPane().add(getMainPanel(), BorderLayout.CENTER);
        
        enableCommonFields();        
    }
    
    /* Organizes the predefined buttons
     *
     */
    private void initLayout(){
        BasePanel buttonPanel = new BasePanel(new GridLayout(1,2));        
            BasePanel navPanel = new BasePanel(new FlowLayout(FlowLayout.LEFT));
            BasePanel commandPanel = new BasePanel(new FlowLayout(FlowLayout.RIGHT));
		        BasePanel navButtonPanel = new BasePanel(new GridBagLayout());
		        	GridBagConstraints c1 = new GridBagConstraints();
					c1.anchor         = GridBagConstraints.WEST;
					c1.gridx          = 0;
					c1.gridy          = 0;
					c1.gridwidth      = 1;
					c1.insets         = new Insets(0,0,0,2);
		        	GridBagConstraints c2 = new GridBagConstraints();
					c2.anchor         = GridBagConstraints.WEST;
					c2.gridx          = 1;
					c2.gridy          = 0;
					c2.gridwidth      = 1;
					c2.insets         = new Insets(0,2,0,2);
		        	GridBagConstraints c3 = new GridBagConstraints();
					c3.anchor         = GridBagConstraints.WEST;
					c3.gridx          = 2;
					c3.gridy          = 0;
					c3.gridwidth      = 1;
					c3.insets         = new Insets(0,2,0,0);		        	
				BasePanel commandButtonPanel = new BasePanel(new GridBagLayout());
			        GridBagConstraints b1 = new GridBagConstraints();
					b1.anchor         = GridBagConstraints.WEST;
					b1.gridx          = 0;
					b1.gridy          = 0;
					b1.gridwidth      = 3;
					b1.insets         = new Insets(0,0,0,2);
			        GridBagConstraints b2 = new GridBagConstraints();
					b2.anchor         = GridBagConstraints.WEST;
					b2.gridx          = 3;
					b2.gridy          = 0;
					b2.gridwidth      = 1;
					b2.insets         = new Insets(0,2,0,2);
			        GridBagConstraints b3 = new GridBagConstraints();
					b3.anchor         = GridBagConstraints.WEST;
					b3.gridx          = 4;
					b3.gridy          = 0;
					b3.gridwidth      = 1;
					b3.insets         = new Insets(0,2,0,0);        
						
        navButtonPanel.add(getHelpButton(),    c1);
        navButtonPanel.add(previousButton, c2);
        navButtonPanel.add(nextButton, c3);
        
        commandButtonPanel.add(newButton, b1);
        commandButtonPanel.add(okButton, b2);
        commandButtonPanel.add(backButton, b3);
        
        //add panels to button panel
        navPanel.add(navButtonPanel);
        commandPanel.add(commandButtonPanel);
        buttonPanel.add(navPanel);
        buttonPanel.add(commandPanel);
                
        // The south panel provided by BaseDialog is replaced, so its default buttons are not
        // shown. The help button is moved into the navigation panel.
        BasePanel oldPanel = getSouthPanel();
        getContentPane().remove(oldPanel);
        BasePanel southPanel = new BasePanel(new GridLayout(1,1));
        southPanel.add(buttonPanel);
        getContentPane().add(southPanel, BorderLayout.SOUTH);
    }  
    
    /**
     * Set button listeners for buttons onto the handler methods.
     */
    private void initButtonListeners() {       
        previousButton.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    onPrevious();
                }
            }
        );
        nextButton.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    onForward();
                }
            }
        );
        newButton.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    onNew();
                }
            }
        );
        okButton.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    onOk();
                }
            }
        ); 
        backButton.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    onBack();
                }
            }
        );        
    }   

    /**
     * Enable or disable the property, owner and value panels.
     * @param enable true to enable false to disable.
     */
    public void setPanelsEnabled(final boolean enable) {
        getPropertyPanel().setFieldsEditable(enable);
        getOwnerPanel().refresh(enable);
        getValuePanel().setActive(enable);
    }
    
    /** event handler for state changes. sets the dirty state flag
     * for indicating changes have taken place which are not yet
     * saved to the table
     */
    public void itemStateChanged(ItemEvent e) {
        // Only selections count as changes. A combo box also fires DESELECTED for the item it
        // leaves, and ignoring that avoids handling the same change twice.
        if (e.getSource() instanceof ComboBox && e.getStateChange() == ItemEvent.SELECTED) {
            setDirty(true);
        }
        if (e.getSource() instanceof ListBox) {
            setDirty(true);
        }           
    }    

    //* event handler for change events. sets the dirty state flag for indicating changes have taken place
    public void changedUpdate(DocumentEvent e) {
        setDirty(true);
    }
    //* event handler for insert events. sets the dirty state flag for indicating changes have taken place
    public void insertUpdate(DocumentEvent e) {
        setDirty(true);
    }
    //* event handler for remove events. sets the dirty state flag for indicating changes have taken place
    public void removeUpdate(DocumentEvent e) {
        setDirty(true);
    }
    //* event handler for action events
    //  like clicking a checkbox. sets the dirty state flag for indicating changes have taken place
    public void actionPerformed(ActionEvent e) {
        setDirty(true);
    }

    /*
     * Register specific listeners to the components of this panel.
     */
    private void registerChangeListeners(Container container){
        // The listeners are added after refresh has loaded the data, so loading the data does not
        // mark the dialog as dirty.
        Component[] components = container.getComponents();
        
        //text fields, check boxes and combo boxes get listeners, panels are searched recursively
        for(int i=0; i< components.length; i++){
            if(components[i] instanceof InputField){
                ((InputField)components[i]).getDocument().addDocumentListener(this);
            }
            else if(components[i] instanceof NumberField){
                ((NumberField)components[i]).getDocument().addDocumentListener(this);
            }
            else if(components[i] instanceof JCheckBox){
                ((JCheckBox)components[i]).addActionListener(this);
            }
            else if(components[i] instanceof JComboBox){
                ((JComboBox)components[i]).addItemListener(this);
            }
            else if(components[i] instanceof JPanel || components[i] instanceof JTabbedPane){
                // Panels and tab panes are searched recursively. Other containers are not
                // searched, so fields inside them do not set the dirty flag.
                registerChangeListeners((Container)components[i]);
            }
        }
    }

	/*
	 * Asks the user whether pending changes are to be saved and closes the
	 * dialog unless the user cancels or saving fails.
	 */
	public boolean onBack() {
		if (confirmDiscard()) {
			this.close();
			return true;			
		}		
		return false;
	}

    public boolean onCancel() {
        return this.onBack();
    }

    public boolean onHelp() {
        DocumentBundle bundle = new DocumentBundle("LA1_A");
        bundle.add("LA1_A");
        Start.getInstance().showManual(bundle);
        return true;
    }

	/*
	 * Switches to the next unused property row in the Table
	 * if there are no changes to the current row or the user decides to save them.
	 */
	public boolean onNew() {
        // stopEditing is called first so that a pending cell edit is applied before validation and
        // the dirty check.
        getOwnerPanel().stopEditing();
        if (getValuePanel().checkSparmassnahmen()) {
            return false;
        }
		if (confirmDiscard()) {		
			// newRow is set by setCurrentRow and stays true until a successful save. While it is
			// true, refresh disables both navigation buttons.
			if (setCurrentRow(null)) {
	            getPropertyPanel().getNameField().setText("");
	            getPropertyPanel().getStrasseField().setText("");
				refresh();
			}			
			// The dirty flag is cleared after the text fields are emptied, because clearing them
			// fires document events that set it again.
			setDirty(false);
		}
		return false;
	}

	public boolean onPrevious() {
        getOwnerPanel().stopEditing();
        if (getValuePanel().checkSparmassnahmen()) {
            return false;
        }
		if (confirmDiscard()) {		
			navigate(NAV_BACK);
			return true;
		}
		return false;
	}

	public boolean onForward() {
        getOwnerPanel().stopEditing();
        if (getValuePanel().checkSparmassnahmen()) {
            return false;
        }
		if (confirmDiscard()) {		
			navigate(NAV_FORWARD);
			return true;
		}
		return false;
	}

	public boolean onOk() {
	    // stopEditing and the invalid-entry check come before saving, so edits still open in the
	    // owner panel are applied before the dirty data is saved.
        getOwnerPanel().stopEditing();
        if (getValuePanel().checkSparmassnahmen()) {
            return false;
        }
	    if (saveIfDirty()) {
            // On OK the dialog is closed either way. An untouched new row is removed from the
            // table, so empty rows are not left behind.
            createRowIfNeeded();
	        this.close();
	        return true;	        
	    }        
	    return false;
	}

	/*
	 * If the current row in the Table is empty (ie: new row) and lies beyond
	 * the table's original row count, it is removed from the table.
	 */
	public boolean createRowIfNeeded() {
		// Only a row with LA1_ColNAKt below 1 whose index is at or beyond the table's initial row
		// count is removed. Rows that existed before the dialog opened are never removed here,
		// even when empty. For example, with an initial count of 5, a row at index 5 is removed
		// and a row at index 4 is kept.
		if (getCurrentRow() != null) {
			Table liegenschaftenP = (Table) getCurrentRow().getParent();
			int nr = (int) getCurrentRow().getElement("LA1_ColNAKt").getNumber();
			if (nr < 1){
				int ri = liegenschaftenP.indexOf(getCurrentRow());
				// rc is the last index of the initial rows. With an initial count of 0, rc is -1,
				// so every empty row is removed.
				int rc = liegenschaftenP.getInitialRowCount() - 1; 
				if (ri > rc) {
					liegenschaftenP.removeRow(liegenschaftenP.indexOf(getCurrentRow()));
					return true;
				}
				else {
						return false;
				}										
			}
		}
		return false;
	}
	
	/*
	 * Collects the rows of the property table whose CAKt column passes the check.
	 */
	private void fillRows() {
		// currentIndex is set to the position of the current row in rows. If the current row
		// fails the LA1_ColCAKt check, currentIndex stays at its previous value.
		int currentI = getCurrentRow().getItemIndex();
		for (int i=0;i<getTable().getRowCount();i++) {
			Item row = getTable().getRowAt(i);
			int rowI = row.getItemIndex(); 
			if (PathUtil.isValid(row.getElement("LA1_ColCAKt").getValue())) {
				getRows().add(row);
				if (currentI == rowI) {
					currentIndex = getRows().size() - 1;
				}
			}			
		}				
	}
	
	/**
	 * At a new row both navigation buttons are disabled, so the user must save or discard through
	 * OK, Back or New.
	 */
	private void updateNavButtons(boolean newRow) {
		if (!newRow && (currentIndex > 0)) {
			previousButton.setEnabled(true);
		}
		else {
			previousButton.setEnabled(false);		
		}		
		if (!newRow && (currentIndex < (getRows().size() - 1))) {
			nextButton.setEnabled(true);
		}
		else {
			nextButton.setEnabled(false);		
		}		
	}
	
	/* Navigates backward or forward in the population of rows or
	 * does not navigate. 
	 * @param: navigation code: NAV_NONE, NAV_FORWARD, NAV_BACK
	 */
		private void navigate(int navCode){
		boolean navigated = false;
			switch (navCode){
			case NAV_FORWARD:
				// currentIndex always stays within 0 and rows.size() - 1.
				if (currentIndex < rows.size() - 1) {
					currentIndex++;
					navigated = true;
				}
				break;
			case NAV_BACK:
				if (currentIndex > 0) {
					currentIndex--;					
					navigated = true;
				}
				break;
			default:
				break;
			}
		// Only an actual move reloads the panels and resets the dirty flag. Moving past either end
		// does nothing.
		if (navigated) {
			setCurrentRow((Item) getRows().get(currentIndex));							
			refresh();			
			setDirty(false);
		}
	}
	
		/*
		 * Prompts the user with user's options for saving the current content of the
		 * current row.
		 *
		 * @return: true if changes to be discarded or saved accordingly
		 */
	private boolean confirmDiscard() {
		if (isDirty()) {
			// A result of 0 saves first, and fails when the input is invalid. A result of 1 drops
			// the changes and removes a new empty row. Any other result cancels the navigation.
			int a = MessageUtil.askQuestion(this, "_ProgramName", "_FrageFuerSpeichern", JOptionPane.WARNING_MESSAGE, JOptionPane.YES_NO_CANCEL_OPTION);
			if (a == 0) {
				if (saveIfDirty()) {
					return true;
				}
				else {
					return false;
				}								
			}
			else if (a == 1) {
				createRowIfNeeded();
				return true;
			}
			else {
				return false;
			}					
		}
		// Even without changes, a new row whose LA1_ColNAKt is still below 1 is removed before the
		// dialog moves away from it.
		createRowIfNeeded();
		return true;		
	}

	/*
	 * Refreshes the navigation buttons, the year and the data in the panels
	 * for the current row. The panels are disabled when the property panel
	 * reports read-only data.
	 */
	private void refresh() {
		boolean panelsEnabled = true;
		this.updateNavButtons(newRow);
		// The year is read from the session again on every refresh.
		setYear(new StaticElementAccessor(AppContext.getInstance().getContext()).getInt("MDT_NJahr"));

		getPropertyPanel().loadFromModel();
		getOwnerPanel().loadHolidayFields();
		getValuePanel().loadFromTable();
		
		// Read-only data disables all three panels. Otherwise they are enabled again.
		if (getPropertyPanel().isArtUnset()) {
			panelsEnabled = false;
		}
		setPanelsEnabled(panelsEnabled);		
	}

	/*
	 * Saves valid data of current LiegenschaftenP Table row.
	 * 
	 * @return: true if the data saved or nothing to save, false if fail (not to save)
	 */
	public boolean saveIfDirty(){
		boolean saved = true;
		if (isDirty()) {
			if (this.isInputValid()) {
				getPropertyPanel().saveToModel();
				getOwnerPanel().saveFields();
				getValuePanel().saveToTable();				
				this.setDirty(false);
				this.setNewRow(false);
			}
			else {				
				saved = false;						
			} 			 				    						
		}
		return saved;		
	}
	
	/**
	 * Any ValidatedField with an invalid value fails the whole container. Every nested container
	 * is searched, and a null container counts as valid.
	 */
	private boolean isContainerValid(Container target) {
		if (target == null) return true;
		Component[] components = target.getComponents();
		for (int i = 0; i < components.length; i++) {
			Component control = components[i];
			if (control instanceof NumberField) {
				if (! ((NumberField)control).isValidNumber()) {
					return false;
				}
			}
			else if (control instanceof Container) {
				if (!isContainerValid((Container) control)) {
					return false;
				}
			}
		}
		return true;
	}

	private boolean isInputValid(){
		boolean a = true;
		
        // The field checks run first, and the panel-level isDataValid checks run only after they
        // pass.
        if (! isContainerValid(this)) {
            return false;
        }
		if (!(getPropertyPanel().validateInput()) || !(getOwnerPanel().validateTotal()) || !(getValuePanel().isDataValid())){
			a = false;
		}
		return a;
	}
    private BasePanel getMainPanel() {
        if (mainPanel == null) {
            mainPanel = new BasePanel();
            mainPanel.setLayout(new BorderLayout());
            mainPanel.add(getCenterPanel(), BorderLayout.CENTER);
        }
        return mainPanel;
    }

    /**
     * This method initializes centerPanel	
     * 	
     * @return the center panel	
     */    
    private BasePanel getCenterPanel() {
        if (centerPanel == null) {
        	GridBagConstraints gridBagConstraints1 = new GridBagConstraints(); 	
        	GridBagConstraints gridBagConstraints4 = new GridBagConstraints(); 	
        	GridBagConstraints gridBagConstraints3 = new GridBagConstraints(); 	
            centerPanel = new BasePanel();
            centerPanel.setLayout(new GridBagLayout());
            gridBagConstraints3.gridx = 0;
            gridBagConstraints3.gridy = 1;
            gridBagConstraints3.fill = GridBagConstraints.BOTH;
            gridBagConstraints3.weightx = 1.0;
            gridBagConstraints4.fill = GridBagConstraints.BOTH;
            gridBagConstraints4.gridx = 0;
            gridBagConstraints4.gridy = 2;
            gridBagConstraints4.weightx = 1.0;
            gridBagConstraints4.gridheight = 2;
            gridBagConstraints1.gridx = 0;
            gridBagConstraints1.gridy = 0;
            gridBagConstraints1.weightx = 1.0;
            gridBagConstraints1.fill = GridBagConstraints.BOTH;
            gridBagConstraints1.weighty = 1.0;
            centerPanel.add(getPropertyPanel(), gridBagConstraints1);
            centerPanel.add(getOwnerPanel(), gridBagConstraints3);
            centerPanel.add(getValuePanel(), gridBagConstraints4);
        }
        return centerPanel;
    }

    public PropertyIncomePanel getOwnerPanel() {
        if (ownerPanel == null) {
            ownerPanel = new PropertyIncomePanel(this);
        }
        return ownerPanel;
    }
    public PropertyMaintenancePanel getValuePanel() {
        if (valuePanel == null) {
            valuePanel = new PropertyMaintenancePanel(this);
        }
        return valuePanel;
    }
    public PropertyPanel getPropertyPanel() {
        if (propertyPanel == null) {
            propertyPanel = new PropertyPanel(this);
        }
        return propertyPanel;
    }  
	private Table getTable() {
		if (table == null) {
			table = (Table) Controller.getInstance().getMainSection().getElement("LA1_TblLiegenschaftenP");			
		}
		return table;
	}   
	/**
	 * @return Returns the year.
	 */
	public int getYear() {
		return year;
	}
	/**
	 * @param year The year to set.
	 */
	private void setYear(final int year) {
		this.year = year;
	}
    /**
     * @return Returns the dirty.
     */
    private boolean isDirty() {
        return dirty;
    }

    /**
     * @param dirty The dirty to set.
     */
    private void setDirty(final boolean dirty) {
        this.dirty = dirty;
    }

    /**
     * @return Returns the currentRow.
     */
    public Item getCurrentRow() {
        return currentRow;
    }
    
	/*
	 * Takes a row from the Table T_iTblLiegenschaftenP. If the row is null
	 * or unused, the first unused row of the table is taken and the newRow
	 * flag is set.
	 * @param Item row (null for new)
	 * @return false if no unused row is left, otherwise true
	 */
    private boolean setCurrentRow(Item row) {        
    	// A null row, or one whose LA1_ColNAKt is below 1, is replaced by the first row of the
    	// table with LA1_ColNAKt below 1, and newRow is set to true. When no such row exists, the
    	// previous currentRow is kept and false is returned, so the constructor closes the dialog
    	// and onNew leaves the fields as they were.
    	if (row == null || row.getElement("LA1_ColNAKt").getNumber() < 1) {
    		Item exRow = currentRow;    		
    		row = null;
    		int current  = 0;
    		for (int i = 0; i < getTable().getRowCount(); i++) {
    			Item r = getTable().getRowAt(i);    			
    			int nr = (int) r.getElement("LA1_ColNAKt").getNumber();
    			if (nr<1) {
    				row = r;   
    				// Setting i to the row count ends the loop, so the first matching row wins and
    				// later ones are not looked at.
    				i = getTable().getRowCount();
    			}	    			
    		}     		
    		if (row == null) {
    			MessageUtil.showMessage(this, "_ProgramName", "_NoMoreRows");
    			currentRow = exRow;
    			return false;
    		}
    		else {    			
    		    newRow = true;  		
    		}
    	}
		currentRow = row;
		return true;
    }

	private Vector getRows() {
		if (rows == null) {
			rows = new Vector();
		}
		return rows;
	}
	
    /**
     * linkRecord
     * description: called by a element to reference a field in
     * another Table. The current row is validated or saved first;
     * on success the Workflow is switched to the linked table.
     *
     * @param columnName String
     * @param currentPage String
     */
    public boolean linkRecord(final String columnName, final String currentPage){
        boolean proceed = false;
        
        // A new row without changes is validated but not saved. Any other row is saved if it is
        // dirty, and the jump happens only when that succeeds.
        if (newRow && !isDirty()) {
            proceed = isInputValid();
        }
        else {
            proceed = saveIfDirty();           
        }
        
 		if (proceed) {
			Item r = getCurrentRow();
	        Table t = (Table) Controller.getInstance().getMainSection().getElement("LA1_TblLiegenschaftenP");
	        // The row's position in the table is passed as the Workflow page so the linked request
	        // can refer back to this row.
	        int i = t.indexOf(r);
			Workflow.getInstance().setPage(i);		
			Workflow.getInstance().jump(new PageRequest(0, Workflow.getInstance().classNameForCode(Workflow.TABLE_DIALOG_CODE), 
	        		(Table) getCurrentRow().getElement(columnName),
	                null,
	                currentPage));
		}        
        
        return proceed;
    }

	/**
	 * @return true if current row is new (appended to table)
	 */
	public boolean isNewRow() {
		return newRow;
	}

	/**
	 * @param b true if the current row is new
	 */
	public void setNewRow(boolean b) {
		newRow = b;
	}

	/*
	 * Enable common fields which are not necessarily required
	 */
	private void enableCommonFields() {
        getPropertyPanel().getNameField().setOptional(true);
        getPropertyPanel().getGemeindeField().setOptional(true);
        getPropertyPanel().getParzelleField().setOptional(true);
        getPropertyPanel().getNameField().setOptional(true);
        getPropertyPanel().getShareField().setOptional(true);
        getPropertyPanel().getRemarkField().setOptional(true);
	}
	
}
