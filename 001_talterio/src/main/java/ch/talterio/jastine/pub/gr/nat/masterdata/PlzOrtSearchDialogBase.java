/*
 * Builds the layout of an abstract dialog with PLZ and Ort inputs, a search button, a result
 * table, and OK and Cancel buttons, and leaves all behaviour to subclasses. Every constructor
 * calls initialize, which installs the content panel, sizes the window and then calls the
 * initializeBindings hook. Each component is created by its getter on the first call and cached in
 * a field, so getContentPanel builds the whole tree through nested getter calls and later calls
 * return the same instances. Subclasses reach the fields, buttons and result table through the
 * protected getters, and receive forwarded property changes through onPropertyChange.
 */
package ch.talterio.jastine.pub.gr.nat.masterdata;

import ch.talterio.jfw.gui.JfwButton;
import ch.talterio.jfw.ui.JfwDialog;
import ch.talterio.jfw.ui.JfwFrame;
import ch.talterio.jfw.ui.JfwLabel;
import ch.talterio.jfw.swing.JfwPanel;
import ch.talterio.jfw.ui.JfwScrollPane;
import ch.talterio.jfw.ui.JfwTable;
import ch.talterio.jfw.ui.JfwTextField;
import ch.talterio.jfw.gui.LimitedDocument;
import ch.talterio.jfw.ui.SeparatorBorder;
import ch.talterio.jfw.gui.SizeUtil;
import ch.talterio.jfw.ui.TitleBar;
import ch.talterio.jfw.gui.TitledPanel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.beans.PropertyChangeEvent;

import javax.swing.BorderFactory;

/**
 * No listener is attached to any component here, so searching, choosing a row and closing depend
 * on what a subclass wires up through the protected getters and initializeBindings.
 */
public abstract class PlzOrtSearchDialogBase
  extends JfwDialog
{
  /**
   * Each component field starts null and is filled once by its getter. Code should read them
   * through the getters, since a field stays null until its getter has run.
   */
  private JfwPanel contentPanel = null;
  private JfwPanel centerPanel = null;
  private TitledPanel searchPanel = null;
  private TitledPanel resultPanel = null;
  private JfwPanel inputPanel = null;
  private JfwButton searchButton = null;
  private JfwPanel searchRowPanel = null;
  private JfwPanel resultContainer = null;
  private JfwScrollPane scrollPane = null;
  private JfwTable resultTable = null;
  private JfwLabel plzLabel = null;
  private JfwLabel ortLabel = null;
  private JfwTextField plzField = null;
  private JfwTextField ortField = null;
  private TitleBar titleLabel = null;
  private JfwPanel buttonBarPanel = null;
  private JfwPanel leftButtonPanel = null;
  private JfwButton cancelButton = null;
  private JfwPanel rightButtonPanel = null;
  private JfwButton okButton = null;
  
  public PlzOrtSearchDialogBase()
  {
    // All constructors end in the same setup. Only the parented forms pass an owner and the
    // extra argument 2 to the superclass.
    initialize();
  }
  
  public PlzOrtSearchDialogBase(JfwDialog parent)
  {
    super(parent, 2);
    initialize();
  }
  
  public PlzOrtSearchDialogBase(JfwFrame parent)
  {
    super(parent, 2);
    initialize();
  }

  public PlzOrtSearchDialogBase(java.awt.Window parent)
  {
    super(parent, 2);
    initialize();
  }
  
  /** Hook for the key and action bindings of a subclass (none in this base). */
  protected void initializeBindings()
  {
  }

  /**
   * The content pane must be set before setWindowSize calls pack, or the packed width would not
   * account for the search row and the buttons. initializeBindings runs last, so an override finds
   * every component built. Because it runs from the base constructor, fields declared in the
   * subclass are not yet initialized at that point.
   */
  private void initialize()
  {
    setContentPane(getContentPanel());
    setWindowSize();
    initializeBindings();
  }
  
  private void setWindowSize()
  {
    // pack lays the dialog out at its preferred size, and only the resulting width is kept below.
    pack();
    
    Toolkit.getDefaultToolkit().getScreenSize().getHeight();
    double screenWidth = Toolkit.getDefaultToolkit().getScreenSize().getWidth();
    
    getSize().getHeight();
    double width = getSize().getWidth();
    
    // fixed height, width limited to the screen width
    double height = 400.0D;
    // Example: a packed width of 900 on a 1280-wide screen gives 900 by 400, while a packed width
    // of 1500 on the same screen is cut to 1280 by 400. The cast to int drops any fraction.
    if (width > screenWidth)
    {
      width = screenWidth;
    }
    setSize((int)width, (int)height);
  }
  
  /**
   * initialize makes the first call, so this call builds the title bar, the center and the button
   * bar, which in turn build every other component. Later calls return the same panel.
   */
  public JfwPanel getContentPanel()
  {
    if (this.contentPanel == null)
    {
      this.contentPanel = new JfwPanel();
      this.contentPanel.setLayout(new BorderLayout());
      this.contentPanel.add(getTitleLabel(), "North");
      this.contentPanel.add(getCenterPanel(), "Center");
      this.contentPanel.add(getButtonBarPanel(), "South");
    }
    return this.contentPanel;
  }
  
  private JfwPanel getCenterPanel()
  {
    if (this.centerPanel == null)
    {
      this.centerPanel = new JfwPanel();
      this.centerPanel.setLayout(new BorderLayout());
      // The empty border leaves no gap under the title bar and 5 pixels on the other three sides.
      // BorderLayout gives the north search row only its preferred height and hands all remaining
      // space to the result panel, so the table grows when the dialog gets taller.
      this.centerPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 5, 5));
      this.centerPanel.add(getSearchRowPanel(), "North");
      this.centerPanel.add(getResultPanel(), "Center");
      
      GridBagConstraints gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 3;
      gridBagConstraints.anchor = GridBagConstraints.WEST;
      gridBagConstraints.fill = GridBagConstraints.BOTH;
      gridBagConstraints.insets = new Insets(5, 5, 5, 5);
    }
    return this.centerPanel;
  }
  
  protected TitledPanel getSearchPanel()
  {
    if (this.searchPanel == null)
    {
      // FlowLayout keeps its children at their preferred sizes, so the input grid does not widen
      // when the titled panel is stretched.
      FlowLayout layout = new FlowLayout();
      // With zero gaps, the input panel sits flush at the top-left of the titled panel.
      layout.setAlignment(FlowLayout.LEFT);
      layout.setVgap(0);
      layout.setHgap(0);
      this.searchPanel = new TitledPanel("_SuchePlzOrt._lblSuchen");
      this.searchPanel.setLayout(layout);
      this.searchPanel.add(getInputPanel(), null);
    }
    return this.searchPanel;
  }
  
  private TitledPanel getResultPanel()
  {
    if (this.resultPanel == null)
    {
      this.resultPanel = new TitledPanel("_SuchePlzOrt._lblErgebnis");
      this.resultPanel.setLayout(new BorderLayout());
      this.resultPanel.add(getResultContainer(), "Center");
    }
    return this.resultPanel;
  }
  
  private JfwPanel getInputPanel()
  {
    if (this.inputPanel == null)
    {
      GridBagConstraints gridBagConstraints25 = new GridBagConstraints();
      gridBagConstraints25.gridx = 1;
      gridBagConstraints25.anchor = GridBagConstraints.NORTHWEST;
      gridBagConstraints25.insets = new Insets(0, 5, 0, 0);
      gridBagConstraints25.fill = GridBagConstraints.NONE;
      gridBagConstraints25.gridy = 5;
      GridBagConstraints gridBagConstraints13 = new GridBagConstraints();
      gridBagConstraints13.gridx = 1;
      gridBagConstraints13.anchor = GridBagConstraints.NORTHWEST;
      gridBagConstraints13.insets = new Insets(0, 5, 0, 0);
      gridBagConstraints13.fill = GridBagConstraints.NONE;
      gridBagConstraints13.gridy = 4;
      GridBagConstraints gridBagConstraints15 = new GridBagConstraints();
      gridBagConstraints15.gridx = 1;
      gridBagConstraints15.anchor = GridBagConstraints.NORTHWEST;
      gridBagConstraints15.insets = new Insets(0, 5, 0, 0);
      gridBagConstraints15.fill = GridBagConstraints.NONE;
      gridBagConstraints15.gridy = 3;
      GridBagConstraints gridBagConstraints17 = new GridBagConstraints();
      gridBagConstraints17.gridx = 1;
      gridBagConstraints17.anchor = GridBagConstraints.WEST;
      gridBagConstraints17.insets = new Insets(0, 5, 0, 0);
      gridBagConstraints17.fill = GridBagConstraints.NONE;
      gridBagConstraints17.gridy = 2;
      GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
      gridBagConstraints9.fill = GridBagConstraints.NONE;
      gridBagConstraints9.gridy = 0;
      gridBagConstraints9.weightx = 0.0D;
      gridBagConstraints9.anchor = GridBagConstraints.WEST;
      gridBagConstraints9.insets = new Insets(0, 5, 5, 0);
      gridBagConstraints9.gridx = 3;
      GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
      gridBagConstraints8.fill = GridBagConstraints.NONE;
      gridBagConstraints8.gridy = 0;
      gridBagConstraints8.weightx = 0.0D;
      gridBagConstraints8.anchor = GridBagConstraints.WEST;
      gridBagConstraints8.insets = new Insets(0, 5, 5, 0);
      gridBagConstraints8.gridx = 1;
      GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
      gridBagConstraints7.gridx = 2;
      gridBagConstraints7.anchor = GridBagConstraints.WEST;
      // A 25-pixel left inset separates the Ort label from the PLZ field, and the same gap is used
      // before the search button. Fields sit only 5 pixels from their labels.
      gridBagConstraints7.insets = new Insets(0, 25, 5, 0);
      gridBagConstraints7.gridy = 0;
      // setLabelFor calls getOrtField, which creates the field at this point. The later
      // getOrtField in add returns the same instance, so the label is tied to the field that is
      // actually shown.
      this.ortLabel = new JfwLabel();
      this.ortLabel.setText("_SuchePlzOrt._lblOrt");
      this.ortLabel.setLabelFor(getOrtField());
      GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
      // Row 0 holds the controls left to right. The PLZ label is in column 0, the PLZ field in
      // column 1, the Ort label in column 2, the Ort field in column 3 and the search button in
      // column 4.
      gridBagConstraints6.gridx = 0;
      gridBagConstraints6.anchor = GridBagConstraints.WEST;
      // The PLZ label has no left inset, so it lines up with the left edge of the search panel.
      // Every control in row 0 has a 5-pixel bottom inset.
      gridBagConstraints6.insets = new Insets(0, 0, 5, 0);
      gridBagConstraints6.gridy = 0;
      this.plzLabel = new JfwLabel();
      this.plzLabel.setText("_SuchePlzOrt._lblPlz");
      this.plzLabel.setLabelFor(getPlzField());
      GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
      gridBagConstraints10.anchor = GridBagConstraints.WEST;
      gridBagConstraints10.gridx = 4;
      gridBagConstraints10.gridy = 0;
      gridBagConstraints10.insets = new Insets(0, 25, 5, 0);
      GridBagConstraints gridBagConstraints16 = new GridBagConstraints();
      gridBagConstraints16.fill = GridBagConstraints.NONE;
      gridBagConstraints16.gridy = 5;
      gridBagConstraints16.weightx = 0.0D;
      gridBagConstraints16.anchor = GridBagConstraints.WEST;
      gridBagConstraints16.insets = new Insets(0, 5, 5, 0);
      gridBagConstraints16.gridx = 3;
      GridBagConstraints gridBagConstraints14 = new GridBagConstraints();
      gridBagConstraints14.fill = GridBagConstraints.NONE;
      gridBagConstraints14.gridy = 4;
      gridBagConstraints14.weightx = 0.0D;
      gridBagConstraints14.anchor = GridBagConstraints.WEST;
      gridBagConstraints14.insets = new Insets(0, 5, 5, 0);
      gridBagConstraints14.gridx = 3;
      GridBagConstraints gridBagConstraints12 = new GridBagConstraints();
      gridBagConstraints12.fill = GridBagConstraints.NONE;
      gridBagConstraints12.gridy = 3;
      gridBagConstraints12.weightx = 0.0D;
      gridBagConstraints12.anchor = GridBagConstraints.WEST;
      gridBagConstraints12.insets = new Insets(0, 5, 5, 0);
      gridBagConstraints12.gridx = 3;
      GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
      gridBagConstraints11.fill = GridBagConstraints.NONE;
      gridBagConstraints11.gridy = 2;
      gridBagConstraints11.weightx = 0.0D;
      gridBagConstraints11.anchor = GridBagConstraints.WEST;
      gridBagConstraints11.insets = new Insets(0, 5, 5, 0);
      gridBagConstraints11.gridx = 3;
      GridBagConstraints gridBagConstraints24 = new GridBagConstraints();
      gridBagConstraints24.gridx = 2;
      gridBagConstraints24.anchor = GridBagConstraints.WEST;
      gridBagConstraints24.insets = new Insets(0, 25, 5, 0);
      gridBagConstraints24.gridy = 5;
      GridBagConstraints gridBagConstraints20 = new GridBagConstraints();
      gridBagConstraints20.gridx = 2;
      gridBagConstraints20.anchor = GridBagConstraints.WEST;
      gridBagConstraints20.insets = new Insets(0, 25, 5, 0);
      gridBagConstraints20.gridy = 4;
      GridBagConstraints gridBagConstraints19 = new GridBagConstraints();
      gridBagConstraints19.gridx = 2;
      gridBagConstraints19.anchor = GridBagConstraints.WEST;
      gridBagConstraints19.insets = new Insets(0, 25, 5, 0);
      gridBagConstraints19.gridy = 3;
      GridBagConstraints gridBagConstraints18 = new GridBagConstraints();
      gridBagConstraints18.gridx = 2;
      gridBagConstraints18.anchor = GridBagConstraints.WEST;
      gridBagConstraints18.insets = new Insets(0, 25, 5, 0);
      gridBagConstraints18.gridy = 2;
      GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
      gridBagConstraints4.gridx = 0;
      gridBagConstraints4.gridy = 2;
      this.inputPanel = new JfwPanel();
      this.inputPanel.setLayout(new GridBagLayout());
      // GridBagLayout places each component by its gridx and gridy, not by the order of these add
      // calls. The button is added first but still appears rightmost, in column 4.
      this.inputPanel.add(getSearchButton(), gridBagConstraints10);
      this.inputPanel.add(this.plzLabel, gridBagConstraints6);
      this.inputPanel.add(this.ortLabel, gridBagConstraints7);
      this.inputPanel.add(getPlzField(), gridBagConstraints8);
      this.inputPanel.add(getOrtField(), gridBagConstraints9);
    }
    return this.inputPanel;
  }
  
  /**
   * Protected so a subclass can attach the search action to this one instance, which already sits
   * in column 4 of the input grid.
   */
  protected JfwButton getSearchButton()
  {
    if (this.searchButton == null)
    {
      this.searchButton = new JfwButton();
      this.searchButton.setText("_SuchePlzOrt._ButtonSuchen");
    }
    return this.searchButton;
  }
  
  private JfwPanel getSearchRowPanel()
  {
    if (this.searchRowPanel == null)
    {
      GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
      gridBagConstraints5.insets = new Insets(0, 0, 5, 0);
      // A weightx of 1 and the horizontal fill stretch the search panel across the full dialog
      // width. The north-west anchor keeps it at the top-left when there is spare height.
      gridBagConstraints5.gridy = 1;
      gridBagConstraints5.anchor = GridBagConstraints.NORTHWEST;
      gridBagConstraints5.weightx = 1.0D;
      gridBagConstraints5.fill = GridBagConstraints.HORIZONTAL;
      // The row panel holds a single component, so gridy 1 and gridx 0 still make a one-cell grid,
      // because rows and columns without components take no space.
      gridBagConstraints5.gridx = 0;
      this.searchRowPanel = new JfwPanel();
      this.searchRowPanel.setLayout(new GridBagLayout());
      this.searchRowPanel.add(getSearchPanel(), gridBagConstraints5);
    }
    return this.searchRowPanel;
  }
  
  private JfwPanel getResultContainer()
  {
    if (this.resultContainer == null)
    {
      this.resultContainer = new JfwPanel();
      this.resultContainer.setLayout(new BorderLayout());
      // In the BorderLayout center, the scroll pane fills the whole result panel.
      this.resultContainer.add(getScrollPane(), "Center");
    }
    return this.resultContainer;
  }
  
  private JfwScrollPane getScrollPane()
  {
    if (this.scrollPane == null)
    {
      this.scrollPane = new JfwScrollPane();
      // The table is shown in the viewport, so a long result list scrolls instead of enlarging the
      // layout.
      this.scrollPane.setViewportView(getResultTable());
    }
    return this.scrollPane;
  }
  
  /**
   * Protected so a subclass can set the table's model and listeners. The scroll pane shows this
   * same instance, so those changes reach the visible table.
   */
  protected JfwTable getResultTable()
  {
    if (this.resultTable == null) {
      this.resultTable = new JfwTable();
    }
    return this.resultTable;
  }
  
  /**
   * Passes every event unchanged to onPropertyChange, which a subclass overrides to react.
   */
  public void propertyChange(PropertyChangeEvent event) {
    onPropertyChange(event);
  }

  /** Hook for a subclass: a property of a field changed (none handled in this base). */
  public void onPropertyChange(PropertyChangeEvent event) {}
  
  protected JfwTextField getPlzField()
  {
    if (this.plzField == null)
    {
      this.plzField = new JfwTextField();
      // setDocument replaces the field's document, so it runs right after construction, before any
      // text can be entered. The preferred width is sized for 15 columns, and because this field's
      // grid cell uses no fill, the field stays at that width.
      this.plzField.setDocument(new LimitedDocument(7));
      this.plzField.setPreferredSize(SizeUtil.getSizeForColumns(this.plzField, 15));
    }
    return this.plzField;
  }
  
  protected JfwTextField getOrtField()
  {
    if (this.ortField == null)
    {
      this.ortField = new JfwTextField();
      // Unlike the PLZ field, no LimitedDocument is set here. The 40-column preferred size again
      // fixes the width, because column 3 uses no fill.
      this.ortField.setPreferredSize(SizeUtil.getSizeForColumns(this.ortField, 40));
    }
    return this.ortField;
  }
  
  private TitleBar getTitleLabel()
  {
    if (this.titleLabel == null)
    {
      this.titleLabel = new TitleBar();
      this.titleLabel.setTitle("_SuchePlzOrt._Titel");
      this.titleLabel.setDescription("");
    }
    return this.titleLabel;
  }
  
  private JfwPanel getButtonBarPanel()
  {
    if (this.buttonBarPanel == null)
    {
      // Nothing is placed in the center region, so BorderLayout puts the left panel at the left
      // edge and the right panel at the right edge. Extra width opens up between them.
      BorderLayout borderLayout1 = new BorderLayout();
      borderLayout1.setVgap(5);
      borderLayout1.setHgap(5);
      this.buttonBarPanel = new JfwPanel();
      this.buttonBarPanel.setLayout(borderLayout1);
      this.buttonBarPanel.setBorder(new SeparatorBorder(true));
      this.buttonBarPanel.add(getLeftButtonPanel(), "West");
      this.buttonBarPanel.add(getRightButtonPanel(), "East");
    }
    return this.buttonBarPanel;
  }
  
  private JfwPanel getLeftButtonPanel()
  {
    if (this.leftButtonPanel == null)
    {
      // A one-row, one-column grid inside 5 pixels of padding on every side.
      GridLayout gridLayout = new GridLayout();
      gridLayout.setRows(1);
      gridLayout.setHgap(5);
      gridLayout.setVgap(0);
      gridLayout.setColumns(1);
      this.leftButtonPanel = new JfwPanel();
      this.leftButtonPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
      this.leftButtonPanel.setLayout(gridLayout);
    }
    return this.leftButtonPanel;
  }
  
  /**
   * Protected so a subclass can attach the close action. The button sits in the right panel after
   * OK.
   */
  protected JfwButton getCancelButton()
  {
    if (this.cancelButton == null)
    {
      this.cancelButton = new JfwButton();
      this.cancelButton.setText("_buttonCancel");
    }
    return this.cancelButton;
  }
  
  private JfwPanel getRightButtonPanel()
  {
    if (this.rightButtonPanel == null)
    {
      GridLayout gridLayout1 = new GridLayout();
      gridLayout1.setRows(1);
      gridLayout1.setHgap(5);
      // Because rows is nonzero, GridLayout ignores the column count and derives the columns from
      // the component count. With the two buttons added below, that is (2 + 1 - 1) / 1 = 2
      // columns, each as wide as the wider button.
      gridLayout1.setColumns(4);
      this.rightButtonPanel = new JfwPanel();
      // The padding is 5 pixels on top, bottom and right, and none on the left.
      this.rightButtonPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 5));
      this.rightButtonPanel.setLayout(gridLayout1);
      // OK is added before Cancel, so OK is on the left of the pair.
      this.rightButtonPanel.add(getOkButton(), null);
      this.rightButtonPanel.add(getCancelButton(), null);
    }
    return this.rightButtonPanel;
  }
  
  /**
   * Protected so a subclass can attach the confirm action, typically reading the chosen row from
   * getResultTable.
   */
  protected JfwButton getOkButton()
  {
    if (this.okButton == null)
    {
      this.okButton = new JfwButton();
      this.okButton.setText("_buttonOk");
    }
    return this.okButton;
  }
}
