/*
 * Modal picker that lists organisations with their deductible percentage from a bundled CSV file
 * and writes the chosen pair into two ValueFields passed in by the caller. The constructor builds
 * the Swing layout, runs applySearch once to load the list, then shows the dialog. The rows sit in
 * a raw list that DonationTableModel exposes; DonationRowFilter narrows it by a case-insensitive
 * organisation search, and the table displays that filtered model. A selection listener keeps
 * selectedRow as a filtered index, and onOk reads both columns at that index from the filter
 * model.
 */
package ch.talterio.jastine.pub.gr.nat.dialogs;

import ch.talterio.jastine.AppContext;
import ch.talterio.jfw.gui.BaseDialog;
import ch.talterio.jfw.gui.BasePanel;
import ch.talterio.jfw.gui.DataTable;
import ch.talterio.jfw.gui.FieldUtil;
import ch.talterio.jfw.gui.FocusPolicy;
import ch.talterio.jfw.gui.ScrollPanel;
import ch.talterio.jfw.gui.TextButton;
import ch.talterio.jfw.gui.TextInput;
import ch.talterio.jfw.gui.TextLabel;
import ch.talterio.jfw.io.CsvReader;
import ch.talterio.jfw.util.ValueField;
import ch.talterio.resources.data.ResourceAnchor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Locale;

import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

import org.apache.log4j.Logger;

public class DonationSelectionDialog extends BaseDialog {
  /**
   * Used only to log a failure to read the CSV in loadDonations.
   */
  static final Logger LOG = Logger
      .getLogger("jastine.pub.gr.nat.dialoge.DlgFreiwilligeZuwendungenAuswahl");

  // Main panel
  private BasePanel mainPanel = null;

  // Header
  private BasePanel headerPanel = null;

  private TextLabel headerLabel = null;

  // Table
  private BasePanel tablePanel = null;

  private DataTable table = null;

  private ScrollPanel scrollPane = null;

  // Search area
  private BasePanel searchPanel = null;

  private BasePanel searchRow = null;

  private TextLabel searchLabel = null;

  private TextInput searchField;

  private TextButton searchButton = null;

  /**
   * getColumnNames fills this, and createColumnModel reads it for the header values.
   */
  private String[] columnNames;

  private DonationTableModel tableModel;

  /**
   * Filtered view over tableModel; the table and onOk both index into this model, not into
   * donations.
   */
  private DonationRowFilter rowSorter;

  /**
   * Raw list of Donation objects; applySearch takes an empty list to mean the CSV has not been
   * loaded yet.
   */
  private ArrayList donations = new ArrayList();

  private DefaultTableColumnModel columnModel;
  
  /**
   * Index of the selected row in rowSorter, or -1 when nothing is selected.
   */
  private int selectedRow;
  
  /**
   * Receives column 0, the organisation name, when OK succeeds.
   */
  private ValueField organisationTarget;
  
  /**
   * Receives column 1, the percentage text, when OK succeeds.
   */
  private ValueField percentTarget; 

  /**
   * The targets and the layout must exist before applySearch loads and selects data; showDialog
   * runs last, so the dialog opens with the list already filled.
   */
  public DonationSelectionDialog(Frame parent,  ValueField organisation, ValueField percent) {
    super(parent, ch.talterio.jfw.TextResources.getInstance().translate("_Zuwendungen"), true);
    super.setButtons(OK | CANCEL | HELP);
    setResizable(false);
    setModal(true);
    // HELP is part of the button set, but its button is disabled.
    super.getHelpButton().setEnabled(false);
    
    this.organisationTarget = organisation; 
    this.percentTarget = percent;

    buildLayout();
    this.setSize(600,355);

    applySearch();
    showDialog();
    
  }

  private void buildLayout() {
    mainPanel = new BasePanel();
    mainPanel.setLayout(new BorderLayout());

    headerPanel = new BasePanel(new BorderLayout());
    headerLabel = new TextLabel("_FreiwilligeZuwendungenKopf");
    headerPanel.add(headerLabel, BorderLayout.WEST);

    mainPanel.add(headerPanel, BorderLayout.NORTH);
    // Build table
    tablePanel = new BasePanel();
    // Create the table model and column model
    tableModel = new DonationTableModel();
    rowSorter = new DonationRowFilter(tableModel);
    // createColumnModel reads columnNames, which is filled only by the getColumnNames call in
    // DonationTableModel's field initializer; building the column model before the table model
    // would throw a NullPointerException.
    columnModel = createColumnModel();

    // The table is built on the filter model, so every row index it reports refers to filtered
    // rows.
    table = new DataTable(rowSorter, columnModel);

    table.setReadOnly(true);
    
    // -1 is the "no selection" sentinel that onOk checks.
    selectedRow = -1; 
    table.addMouseListener(new MouseListener(){
      public void mouseClicked(MouseEvent e) {}
      public void mouseEntered(MouseEvent e) {}
      public void mouseExited(MouseEvent e) {}
      // A second press within the click interval fires the OK button, so double-clicking a row
      // accepts it in one step.
      public void mousePressed(MouseEvent e) { 
        if(e.getClickCount() == 2){ 
          getOkButton().doClick(); 
          
        } 
      }
      public void mouseReleased(MouseEvent e) {}
    }); 
    table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION); 
    table.getSelectionModel().addListSelectionListener(new ListSelectionListener(){ 
      
      public void valueChanged(ListSelectionEvent e) {       
        // Intermediate events during a drag are skipped, so selectedRow changes only once the
        // selection settles.
        if(e.getValueIsAdjusting()){
          return;
       }  
          // Reset before reading, so a cleared selection leaves -1 behind.
          selectedRow = -1; 
          ListSelectionModel lm = (ListSelectionModel)e.getSource();         
          
          if(lm.isSelectionEmpty()){ 
            System.out.println("Keine Row wurde selektioniert");
            } 
          else {    
            // With single selection, the minimum index is the one selected row.
            selectedRow = lm.getMinSelectionIndex(); 
            }
      }
      }
      );
    
    // 550 by 160 leaves room for both column widths, 400 + 100.
    table.setPreferredScrollableViewportSize(new Dimension(550, 160));
    scrollPane = new ScrollPanel(table);
    tablePanel.add(scrollPane);
    mainPanel.add(tablePanel, BorderLayout.CENTER);

    // Add the seach components at the bottom
    BasePanel southPanel = new BasePanel();
    southPanel.setLayout(new GridLayout(2, 1));
    searchPanel = new BasePanel();
    searchPanel.setLayout(new BorderLayout());
    searchRow = new BasePanel(new FlowLayout());

    searchLabel = new TextLabel("_SuchenLabel");

    searchField = new TextInput();
    FieldUtil.setColumns(searchField, 55);
    searchField.setText(""); 

    searchButton = new TextButton("_SuchenButton");
    searchButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        applySearch();
      }
    });
    // Make enter in the search field trigger the search button
    searchField.setEnterButton(searchButton);

    searchRow.add(searchLabel);
    searchRow.add(searchField);
    searchRow.add(searchButton);
    searchPanel.add(searchRow, BorderLayout.WEST);
    southPanel.add(searchPanel);

    // Add this section to the main panel
    mainPanel.add(southPanel, BorderLayout.SOUTH);

    // Place the mainpanel inside the dialog
    getContentPane().add(mainPanel);
    // Pack stuff
    pack();

    // Set traversal policy
    setFocusTraversalPolicy(new FocusPolicy() {
      // Keyboard focus starts in the search field when the dialog opens.
      public Component getDefaultComponent(Container c) {
        return searchField;
      }
    });
  }
  
  /**
   * The first call, with donations empty, loads the CSV; later calls filter on the current search
   * text. In both cases the first row is then selected and the table takes focus. If the CSV gave
   * no rows, the list stays empty, so each call tries to load again.
   */
  private void applySearch() {
    if (donations.size() == 0) {
      loadDonations();
    } else {
      rowSorter.filter(getSearchText());
    }
    // Selecting cell (0,0) passes through the selection listener and sets selectedRow to 0, so
    // pressing OK without clicking picks the first visible row.
    table.changeSelection(0, 0, false, false);
    table.requestFocusInWindow();
  }
  
  /**
   * Appends one Donation per CSV line, built from the ORGANISATION and PROZENT columns. Rows are
   * added to whatever is already in the list, so calling this on a non-empty list duplicates
   * entries.
   */
  public void loadDonations() {
    CsvReader csv = null;
    try {
      InputStreamReader inputStreamReader = new InputStreamReader(
          ResourceAnchor.class.getResourceAsStream("zuwendung.csv"), "ISO-8859-1");
      csv = new CsvReader(inputStreamReader);
      // readLine returns null at the end of the data, which ends the loop.
      while (csv.readLine() != null) {
        Donation c = new Donation();
        c.setOrganisation(csv.getValue("ORGANISATION"));
        c.setPercent(csv.getValue("PROZENT"));
        donations.add(c);
      }
      // Only the raw model is notified here; the filter model is not re-filtered.
      tableModel.fireTableDataChanged();
    } catch (IOException ex) {
      // Rows read before the error stay in the list; searching and OK are disabled, so nothing can
      // be chosen.
      LOG.error("Cannot read zuwendungen.csv.", ex);
      searchField.setEnabled(false);
      searchButton.setEnabled(false);
      getOkButton().setEnabled(false);
    } finally {
      try {
        // Any exception from close is swallowed, including the NullPointerException thrown when
        // the reader was never created.
        csv.close();
      } catch (Exception ex) {
      }
    }
  }

  public String getSearchText() {
    String searchText;
    try {
      // A NullPointerException, for example when searchField is not yet built, is turned into an
      // empty search.
      searchText = searchField.getText();
    } catch (java.lang.NullPointerException exc) {
      searchText = "";
    }
    return searchText;
  }

  public String[] getColumnNames() {
    columnNames = new String[2];

    // An Italian UI language gets Italian headers; every other language gets German ones. The
    // result is also stored in columnNames for createColumnModel.
    if (AppContext.getInstance().getSettings().getLocale()
        .getLanguage().equals(Locale.ITALIAN.getLanguage())) {

      columnNames[0] = "Nome dell'organizzazione";
      columnNames[1] = "Deducibile al %";
    } else {
      columnNames[0] = "Name der Organisation";
      columnNames[1] = "Abzugsfähig zu %";
    }
    return columnNames;
  }

  /*
   * Create the Columns with fixed size in an ColumnModel
   */
  public DefaultTableColumnModel createColumnModel() {
    columnModel = new DefaultTableColumnModel();
    for (int i = 0; i < 2; i++) {
      // Column i binds to model column i; the organisation column gets width 400 and the
      // percentage column 100.
      TableColumn col = new TableColumn(i, i == 0 ? 400 : 100);
      col.setHeaderValue(columnNames[i]);
      columnModel.addColumn(col);
    }
    return columnModel;
  }

  /**
   * Handle the ok button
   */
  public boolean onOk() {  
    // With no selection, nothing is copied and the dialog still closes through super.onOk.
    if(selectedRow == -1) {  
      System.out.println("Keine Row gewählt"); 
    }else {  
       try {         
       // selectedRow is a filtered index, so values are read from rowSorter and not from
       // donations.
       organisationTarget.setValue(rowSorter.getValueAt(selectedRow, 0));
       percentTarget.setValue(rowSorter.getValueAt(selectedRow, 1));
       selectedRow = -1;
       } catch (IndexOutOfBoundsException ex) { 
         System.out.println("Das Suchfenster war leer");
       }
    }
    // Every path ends here, so OK always takes the base dialog's close path.
    return super.onOk();
  } 
  
  public boolean onCancel() {  
    return super.onCancel();
 }
 
 public boolean onHelp() {  
   return super.onHelp();
}

  /**
   * Read-only adapter over donations whose headers are fixed when the model is created, through
   * getColumnNames.
   */
  class DonationTableModel extends AbstractTableModel {
    String[] columns = getColumnNames();

    public String getColumnName(int column) {
      return columns[column].toString();
    }

    public int getRowCount() {
      return donations.size();
    }

    public int getColumnCount() {
      return columns.length;
    }

    public Object getValueAt(int row, int column) {
      // Each list element is a Donation; column 0 gives the organisation and column 1 the
      // percentage.
      return ((Donation) donations.get(row)).getField(column);
    }

    public boolean isCellEditable(int row, int col) {
      return false;
    }

    /**
     * Left empty, so edits never reach the data.
     */
    public void setValueAt(Object value, int row, int col) {
    }
  }

  /**
   * Keeps rows, a list of base-model indices inherited from FilterTableModel, that filter
   * rebuilds.
   */
  class DonationRowFilter extends ch.talterio.jfw.gui.FilterTableModel {

    public DonationRowFilter(TableModel model) {
      super(model);
    }

    /**
     * Null or empty text keeps every row; otherwise a row is kept when its lower-cased
     * organisation contains the lower-cased text. Example: "HILFE" matches "Berghilfe" because
     * "berghilfe".indexOf("hilfe") is 4, not -1.
     */
    public void filter(String filterText) {
      rows.clear();
      for (int i = 0; i < model.getRowCount(); i++) {
        // A row whose organisation is null would throw a NullPointerException here.
        String organisation = ((String) model.getValueAt(i, 0)).toLowerCase();
        if (filterText == null || filterText.equals("")
            || organisation.indexOf(filterText.toLowerCase()) != -1) {
          rows.add(new Integer(i));
        }
        // This sits inside the loop, so listeners get one change event per base row and none when
        // the base model is empty.
        fireTableDataChanged();
      }
    }
  }

  /**
   * One CSV line: organisation name and deductible percentage, both kept as text.
   */
  class Donation {

    private String organisation = null; 

    private String percent = null; 

    public String getOrganisation() {
      return organisation;
    }

    public void setOrganisation(String newOrganisation) {
      organisation = newOrganisation;
    }

    public String getPercent() {
      return percent;
    }

    public void setPercent(String newPercent) {
      percent = newPercent;
    }

    /**
     * Maps a column index to a field: 0 gives the organisation, 1 the percentage, any other index
     * null.
     */
    public String getField(int i) {
      switch (i) {
        case 0:
          return getOrganisation();
        case 1:
          return getPercent();
        default:
          return null;
      }
    }
  }
}
