/*
 * Runs a modal dialog for editing the rows of a CellLayout in a JstTable. A toolbar inserts,
 * deletes and moves rows; in column mode each layout row is shown as a column. initialize gets an
 * EditorContext for the layout. buildContent then builds the main table, an optional second table
 * with either the fixed leading columns or row labels, and optional form viewers above and below.
 * focusCell then opens a cell editor. Custom key maps make Tab, Enter and the arrow keys cross
 * between the two tables while keeping an editor open, and selection listeners keep their row
 * highlight in step. Layout changes first commit the open editor; close commits, trims surplus
 * rows and releases the form viewers.
 */
package ch.talterio.jastine.pdf;

import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.StringList;
import ch.talterio.jastine.form.CellLayout;
import ch.talterio.jastine.form.CellValue;
import ch.talterio.jastine.form.ColumnMapper;
import ch.talterio.jastine.form.EditorContext;
import ch.talterio.jastine.form.FormGroup;
import ch.talterio.jastine.form.FormInstance;
import ch.talterio.jastine.form.TaxRow;
import ch.talterio.jfw.JfwResources;
import ch.talterio.jfw.MessageBox;
import ch.talterio.jfw.gui.ActionButton;
import ch.talterio.jfw.swing.DirtyField;
import ch.talterio.jfw.swing.FieldWrapper;
import ch.talterio.jfw.swing.IconAction;
import ch.talterio.jfw.ui.JfwDialog;
import ch.talterio.jfw.ui.JfwLabel;
import ch.talterio.jfw.swing.JfwPanel;
import ch.talterio.jfw.swing.JfwScrollBar;
import ch.talterio.jfw.swing.JfwScrollPane;
import ch.talterio.jfw.tools.AppActions;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.HashSet;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.text.JTextComponent;

/**
 * Both owner kinds end in initialize. Of the two full constructors, only the Dialog one switches
 * application actions off, while close switches them back on for either owner.
 */
public class TableEditDialog extends JfwDialog
{
  private static final boolean FLAG_OFF = false;
  private static final boolean FLAG_ON = true;

  public static final int NO_INDEX = -1;

  private JfwPanel mainPanel = new JfwPanel(); /* contains the toolbar and the scroll pane           */
  private JfwPanel toolbarPanel = new JfwPanel(); /* contains the buttons for row/column manipulations  */
  /**
   * Bound to the layout in buildContent; in fixed-column mode it holds only the scrollable part,
   * so its column 0 is layout column fixedColumns.
   */
  private JstTable table = null; /* displays the rows of the layout                    */
  /**
   * Created in every mode, even when it is never shown, because commitEdits, cancelEdits, syncRows
   * and the key maps address it without null checks.
   */
  private JstTable rowHeaderTable = null; /* optional row header                              */
  /**
   * Set only in fixed-column row mode or in column mode with a row header layout;
   * getScrollContainer and filterEvent test it for null to tell whether a second pane exists.
   */
  private JfwScrollPane rowHeaderScroll; /* optional row header scroll pane                  */
  private JfwScrollPane scrollPane; /* displays the table                              */
  private JfwPanel topFormPanel = new JfwPanel(); /* panel above scroll pane, contains viewer or null */
  private JfwPanel bottomFormPanel = new JfwPanel(); /* panel below scroll pane, contains viewer or null */
  /**
   * Starts as the insert button's ActionButton; getCurrentButton and setCurrentButton expose it to
   * callers.
   */
  private ActionButton currentButton = null; /* current toolbar button */
  private JComponent scrollContainer; /* optional container holding the row header and the */
                                             /*   scroll pane                                      */
  private IconAction insertButton = null;
  private IconAction deleteButton = null;
  private IconAction upButton = null;
  private IconAction downButton = null;
  /**
   * Resolved by name from the form registry in initialize; when non-null, buildContent builds
   * topViewer on it and close releases it.
   */
  private FormGroup topFormGroup = null; /* optional form group above scroll pane            */
  private FormInstance topFormInstance = null; /* form instance above scroll pane                  */
  private EditorView topViewer; /* form view above scroll pane                     */
  /**
   * Passed to createViewer as the viewer index of the top form instance.
   */
  private int topIndex; /* viewer index of topViewer                        */
  /**
   * Used as the FlowLayout alignment of the panel that holds the top viewer.
   */
  private int topAlign; /* alignment of top form                            */
  private FormGroup bottomFormGroup = null; /* optional form group below scroll pane            */
  private FormInstance bottomFormInstance = null; /* form instance below scroll pane                  */
  private EditorView bottomViewer; /* form view below scroll pane                     */
  private int bottomIndex; /* viewer index of bottomViewer                     */
  private int bottomAlign; /* alignment of bottom form                         */
  /**
   * -1 means no fixed height; any other value becomes the preferred height of the scroll pane.
   */
  private int fixedHeight = -1;
  private EditorView view;

  private CellLayout cellLayout;
  private CellLayout rowHeaderLayout;
  private EditorContext context;

  /**
   * Reference to the dialog itself, so filterEvent can read its screen origin.
   */
  private TableEditDialog dialog;

  /**
   * The value the optional top and bottom forms are created on: the layout's owner when that owner
   * is a TaxRow, otherwise the view model's root value.
   */
  private CellValue cellValue;
  /**
   * Starts at the main table's row height; in column mode it grows to the tallest row label, and
   * both tables use it so their rows line up.
   */
  private int rowHeight;
  /**
   * The toolbar's down button, which takes focus when the backward focus-cycle key leaves the
   * table.
   */
  private JComponent downButtonPanel;
  /**
   * The component that takes focus when the forward focus-cycle key leaves the table; set in
   * initialize from createFirstField.
   */
  private JComponent firstField;
  /**
   * tableInputs, tableActions, headerInputs and headerActions are editable copies made by
   * copyInputMaps; the orig fields keep the UI maps found at start so restoreKeyBindings can put
   * them back.
   */
  private InputMap tableInputs;
  private ActionMap tableActions;
  private InputMap headerInputs;
  private ActionMap headerActions;
  private InputMap origTableInputs;
  private ActionMap origTableActions;
  private InputMap origHeaderInputs;
  private ActionMap origHeaderActions;

  /**
   * Convenience constructor with no top or bottom form, no fixed height and no start cell; it
   * delegates through the Frame chain.
   */
  public TableEditDialog(final Frame owner, final CellLayout cellLayout, final EditorView viewer, final String title)
  {
    this(owner, cellLayout, viewer, title, null, 0, 0, null, 0, 2);
  }

  public TableEditDialog(final Dialog owner, final CellLayout cellLayout, final EditorView viewer, final String title)
  {
    this(owner, cellLayout, viewer, title, null, 0, 0, null, 0, 2);
  }

  public TableEditDialog(final Dialog owner, final CellLayout cellLayout, final EditorView viewer, final String title, final int idx, final int align)
  {
    this(owner, cellLayout, viewer, title, null, 0, 0, null, 0, 2);
  }

  public TableEditDialog(final Dialog owner, final CellLayout cellLayout, final EditorView viewer, final String title, final String topFormName, final int topIndex, final int topAlign, final String bottomFormName, final int bottomIndex, final int bottomAlign)
  {
    this(owner, cellLayout, viewer, title, topFormName, topIndex, topAlign, bottomFormName, bottomIndex, bottomAlign, -1);
  }

  public TableEditDialog(final Dialog owner, final CellLayout cellLayout, final EditorView viewer, final String title, final String topFormName, final int topIndex, final int topAlign, final String bottomFormName, final int bottomIndex, final int bottomAlign, final int fixedHeight)
  {
    this(owner, cellLayout, viewer, title, topFormName, topIndex, topAlign, bottomFormName, bottomIndex, bottomAlign, fixedHeight, -1, -1);
  }

  /**
   * Dialog-owner root constructor. It disables application-wide actions before building; close
   * re-enables them once the dialog actually closes.
   */
  public TableEditDialog(final Dialog owner, final CellLayout cellLayout, final EditorView viewer, final String title, final String topFormName, final int topIndex, final int topAlign, final String bottomFormName, final int bottomIndex, final int bottomAlign, final int fixedHeight, final int focusColumn, final int focusRow)
  {
    super(owner, title, true);
    AppActions.setEnabled(FLAG_OFF);
    initialize(cellLayout, viewer, title, topFormName, topIndex, topAlign, bottomFormName, bottomIndex, bottomAlign, fixedHeight, focusColumn, focusRow);
  }

  public TableEditDialog(final Frame owner, final CellLayout cellLayout, final EditorView viewer, final String title, final String topFormName, final int topIndex, final int topAlign, final String bottomFormName, final int bottomIndex, final int bottomAlign)
  {
    this(owner, cellLayout, viewer, title, topFormName, topIndex, topAlign, bottomFormName, bottomIndex, bottomAlign, -1);
  }

  public TableEditDialog(final Frame owner, final CellLayout cellLayout, final EditorView viewer, final String title, final String topFormName, final int topIndex, final int topAlign, final String bottomFormName, final int bottomIndex, final int bottomAlign, final int fixedHeight)
  {
    this(owner, cellLayout, viewer, title, topFormName, topIndex, topAlign, bottomFormName, bottomIndex, bottomAlign, fixedHeight, -1, -1);
  }

  public TableEditDialog(final Frame owner, final CellLayout cellLayout, final EditorView viewer, final String title, final String topFormName, final int topIndex, final int topAlign, final String bottomFormName, final int bottomIndex, final int bottomAlign, final int fixedHeight, final int focusColumn, final int focusRow)
  {
    super(owner, title, true);
    initialize(cellLayout, viewer, title, topFormName, topIndex, topAlign, bottomFormName, bottomIndex, bottomAlign, fixedHeight, focusColumn, focusRow);
  }

  /**
   * The order is needed: context must exist before the toolbar buttons read its column mode, the
   * form groups must be resolved before buildContent tests them, pack must run before the width
   * clamp, and focusCell needs the bound tables.
   */
  private void initialize(final CellLayout cellLayout, final EditorView viewer, final String title, final String topFormName, final int topIndex, final int topAlign, final String bottomFormName, final int bottomIndex, final int bottomAlign, final int fixedHeight, final int focusColumn, final int focusRow)
  {
    dialog = this;
    this.cellLayout = cellLayout;
    this.fixedHeight = fixedHeight;
    view = viewer;
    // The context supplies everything mode-dependent: fixed column count, column mode, row header
    // layout and labels, title, footer and help references.
    context = AppContext.getInstance().getFormRegistry().createContext(cellLayout);

    // The owner decides which value the extra forms show. A TaxRow owner is used directly, for
    // example when the layout belongs to one row; any other owner falls back to the root value of
    // the view's model, which needs view to be non-null.
    if (cellLayout.getOwner() instanceof TaxRow)
       {
         cellValue = cellLayout.getOwner();
       }
     else
       {
         cellValue = view.getModel().getRootValue();
       }

    // A null title was passed to the superclass; in that case it is replaced here by the context's
    // title.
    if (title==null)
    {
     setTitle(context.getTitle());
    }
    setResizable(true);
    setButtons(33);
    // Created before buildContent so FocusCycleAction has a target as soon as the key maps are
    // live.
    firstField = createFirstField();

    if (topFormName!=null)
       {
         topFormGroup = AppContext.getInstance().getFormRegistry().getGroup(topFormName);
         this.topIndex = topIndex;
         this.topAlign = topAlign;
       }

     if (bottomFormName!=null)
       {
         bottomFormGroup = AppContext.getInstance().getFormRegistry().getGroup(bottomFormName);
         this.bottomIndex = bottomIndex;
         this.bottomAlign = bottomAlign;
     }

    // pack sizes the dialog to the preferred sizes computed in buildContent, including a fixed
    // height or the summed form heights.
    buildContent();
    pack();
    /* limit width to screen width */
    final Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

    // Only the width is clamped. For example, a packed width of 2100 on a 1920-pixel-wide screen
    // becomes 1920 while the packed height stays, and the scroll pane's horizontal bar takes over.
    if (getSize().getWidth()>screenSize.getWidth())
         {
            setSize((int)screenSize.getWidth(),getSize().height);
         }
    // Public constructors without a start cell pass -1, -1, which focusCell reads as column 0 of
    // the first removable row.
    focusCell(focusColumn,focusRow);
  }


  /**
   * Sees events before the dialog's normal handling. A click that leaves the cell being edited
   * first commits that editor; if the editor rejects its value, the event is consumed, so the
   * click has no effect and editing stays in the same cell.
   */
  @Override
  protected void filterEvent(final Component comp, final AWTEvent ae)
  {
    if (ae instanceof MouseEvent)
      {
        final MouseEvent mae = (MouseEvent) ae;
        // The absolute click point is the dialog's screen origin plus the event point. It is then
        // compared with the screen rectangles of the table area and of both panes.
        final Point p = mae.getPoint();
        final Point dialogOffset = dialog.getLocationOnScreen();
        final Point absoulteClickLocation = new Point(dialogOffset.x + p.x,dialogOffset.y+p.y);
        final Point tableOffset = getScrollContainer().getLocationOnScreen();
        final Rectangle tableRectangle = new Rectangle(tableOffset.x,tableOffset.y,getScrollContainer().getWidth(),getScrollContainer().getHeight());
        // With two panes, a click in the row header while the main table edits, or in the main
        // pane while the row header edits, commits the other table's editor. Otherwise the two
        // panes could each hold an open editor at the same time.
        if (rowHeaderScroll!=null)
        {
          final Point rhOffset = rowHeaderScroll.getLocationOnScreen();
          final Rectangle rhRectangle = new Rectangle(rhOffset.x,rhOffset.y,rowHeaderScroll.getWidth(),rowHeaderScroll.getHeight());

          final Point scrollOffset = scrollPane.getLocationOnScreen();
          final Rectangle scrollRectangle = new Rectangle(scrollOffset.x,scrollOffset.y,scrollPane.getWidth(),scrollPane.getHeight());

          if (mae.getClickCount()>0)
          {
            if ((rhRectangle.contains(absoulteClickLocation)&&table.isEditing()) ||
                (scrollRectangle.contains(absoulteClickLocation)&&rowHeaderTable.isEditing()))
            {
              if (!commitEdits())
              {
                mae.consume();
                return;
              }
            }
          }
        }
        // For clicks outside the table area, a commit is attempted only when the event source is
        // the dialog and the deepest component under the click is a focusable JComponent that is
        // not a JPanel, such as a button or field. A click on an empty panel area passes without
        // committing.
        if (!tableRectangle.contains(absoulteClickLocation))
            {
             if (comp==dialog)
                 {
                   if (mae.getClickCount()>0)
                     {
                       final Component blurredComponent = SwingUtilities.getDeepestComponentAt(comp,mae.getPoint().x,mae.getPoint().y);
                       if (!(blurredComponent instanceof JPanel)&&
                               (blurredComponent instanceof JComponent)&&
                               ((JComponent)blurredComponent).isFocusable())
                           {
                             if (!commitEdits())
                                 {
                                   mae.consume();
                                   return;
                                 }
                           }
                     }
                 }
            }
      }

    // Events not consumed above, including every non-mouse event, go to the standard handling.
    super.filterEvent(comp, ae);
  }

  /**
   * Builds all components. Both tables and their selection listeners come first, then the key
   * maps, then the row guarantee and binding, then the row-header variant, an optional fixed
   * height, the toolbar, the form panels and the footer.
   */
  private void buildContent()
  {
     // Row Header Table
    rowHeaderTable = new JstTable();

    table = new JstTable();

    // Both listeners report their own table as sender, so syncRows knows which selection to copy
    // to the other table.
    rowHeaderTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
    {
      @Override
      public void valueChanged(final ListSelectionEvent e)
      {
        syncRows(rowHeaderTable);
      }

    });
    table.getSelectionModel().addListSelectionListener(new ListSelectionListener()
    {
      @Override
      public void valueChanged(final ListSelectionEvent e)
      {
        syncRows(table);
      }

    });
    // Must run after both tables exist, because it reads and replaces the UI input and action maps
    // of each.
    installKeyBindings();
    scrollPane = new JfwScrollPane(table);
    scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);

    /* make sure there is at least one row in the layout */
    if (cellLayout.getRowCount()==0)
      {
      /* insert an empty row (new rows will be appended to the bottom)  */
         cellLayout.insertRow(-1);
      }
    /* trimRows() is called on close to delete removable surplus rows */

    if (context.getFixedColumns()>0&&!context.isColumnMode())
    {
     // Fixed-column row mode splits every layout row: rowHeaderTable (bound below) shows the first
     // fixedColumns columns and table shows the rest. Both are bound to the same layout, so equal
     // row indices mean the same layout row.
     table.bind(cellLayout,context.getFixedColumns(),ColumnMapper.SCROLLABLE);
    }
   else
     {
      table.bindRows(cellLayout);
    }
     // Single-interval selection keeps the selected rows contiguous, which deleteSelectedRows and
     // moveSelected rely on when they treat the selection as one block.
     table.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);

    Object rowHeader = null;

    // Taken after binding so it reflects the bound table's own row height.
    rowHeight = table.getRowHeight();

    if (context.getFixedColumns()>0&&!context.isColumnMode())
       {
        // Binds the fixed part of each row to the header table, with the same fixedColumns count
        // as the main table.
        rowHeaderTable.bind(cellLayout,context.getFixedColumns(),ColumnMapper.FIXED);

          // Row Header Scrollpane
          rowHeaderScroll = new JfwScrollPane(rowHeaderTable);
          // The header pane has no scrollbars of its own; its vertical position is driven by the
          // listener on the main pane's vertical bar.
          rowHeaderScroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
          rowHeaderScroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

          rowHeaderTable.setRowSelectionAllowed(true);
          rowHeaderTable.setColumnSelectionAllowed(false);
          rowHeaderTable.getTableHeader().setResizingAllowed(false);

          // Same height as the main table, so that equal scroll offsets show the same rows side by
          // side.
          rowHeaderTable.setRowHeight(rowHeight);
           /* synchronize vertical scrolling with the row header */

          scrollPane.getVerticalScrollBar().addAdjustmentListener(new AdjustmentListener()
           {
            @Override
            public void adjustmentValueChanged(final AdjustmentEvent evt)
            {
              rowHeaderScroll.getVerticalScrollBar().setValue(evt.getValue());
            }
          });

         // The replacement horizontal bar mirrors each show or hide onto the header pane's
         // horizontal bar policy. Both viewports then lose or keep the same height, so the
         // vertically synced rows stay aligned.
         scrollPane.setHorizontalScrollBar(new JfwScrollBar(JScrollBar.HORIZONTAL)
          {
            @Override
            public void setVisible(final boolean aFlag)
            {
              if (aFlag && !rowHeaderScroll.getHorizontalScrollBar().isVisible())
              {
                rowHeaderScroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
                rowHeaderScroll.revalidate();
                rowHeaderScroll.repaint();
              }
              else if (!aFlag && rowHeaderScroll.getHorizontalScrollBar().isVisible())
              {
                rowHeaderScroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
                rowHeaderScroll.revalidate();
                rowHeaderScroll.repaint();
              }
              super.setVisible(aFlag);
            }
          });
      }
    else
    if (context.isColumnMode())
      {
         // In column mode the context may supply a layout for the header table; if it is null,
         // only the label list is shown.
         rowHeaderLayout = context.getRowHeaderLayout();

        // The list shows one label per table row; it is disabled, so it displays labels but cannot
        // be selected.
        final JList rowList = new JList(context.getRowHeaderValues());
        rowList.setCellRenderer(new RowLabelRenderer(table));
        rowList.setEnabled(false);

        // Measures each rendered label to find the tallest. For example, a table row height of 16
        // and a label preferring 22 pixels give rowHeight 22, which is then applied to the list,
        // the table and the header table.
        for (int i = 0; i<rowList.getModel().getSize(); i++)
           {
            final ListCellRenderer renderer = rowList.getCellRenderer();
            final Object theValue = rowList.getModel().getElementAt(i);
            final Component cellComponent = renderer.getListCellRendererComponent(rowList,theValue,i,false,false);
            rowHeight = Math.max(cellComponent.getPreferredSize().height,rowHeight);
          }

        rowList.setFixedCellHeight(rowHeight);

        // With the shared height set, the preferred pane height is rows times rowHeight plus
        // header and scrollbar heights; for example 5 rows of 22 with a 24-pixel header and a
        // 17-pixel bar give 151.
        table.setRowHeight(rowHeight);

        /* correct scroll pane height for max. number of rows in columns */
      scrollPane.setPreferredSize(new Dimension(scrollPane.getPreferredSize().width,
                             table.getRowCount()*rowHeight+
                             table.getTableHeader().getPreferredSize().height+
                             scrollPane.getHorizontalScrollBar().getPreferredSize().height));

        // With a row header layout, a second table shows it and the label list sits in that
        // table's own row header. Without one, the list becomes the main pane's row header
        // directly.
        if (rowHeaderLayout!=null)
           {
             rowHeaderTable.bindRows(rowHeaderLayout);

              rowHeaderScroll = new JfwScrollPane(rowHeaderTable);
              rowHeaderScroll.setRowHeaderView(rowList);
              rowHeaderScroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
              // Both panes show horizontal bars from the start, so their viewports begin with
              // equal heights.
              rowHeaderScroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
              scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);

              rowHeaderTable.setRowSelectionAllowed(false);
              rowHeaderTable.setColumnSelectionAllowed(false);
              rowHeaderTable.getTableHeader().setResizingAllowed(false);
              // The header table is display-only: not enabled, no row or column selection and no
              // resizing of its columns.
              rowHeaderTable.setEnabled(false);

                rowHeaderTable.setRowHeight(rowHeight);
                // Draws cells with the owning table header's colours, font and cell border. It is
                // installed as the header renderer of both tables, so their column headers look
                // alike, with the text centred.
                DefaultTableCellRenderer renderer = new DefaultTableCellRenderer()
                {

                  @Override
                  public Component getTableCellRendererComponent(final JTable aTable, final Object aValue, final boolean aIsSelected, final boolean aHasFocus, final int aRow, final int aColumn)
                  {
                    if (aTable!=null)
                    {
                      final JTableHeader header = aTable.getTableHeader();

                      if (header!=null)
                      {
                        setForeground(header.getForeground());
                        setBackground(header.getBackground());
                        setFont(header.getFont());
                      }
                    }

                    // A null header value renders as an empty label instead of the text "null".
                    setText((aValue==null)?"":aValue.toString());
                    setBorder(UIManager.getBorder("TableHeader.cellBorder"));

                    return this;
                  }

                };

                renderer.setHorizontalAlignment(SwingConstants.CENTER);
                table.getTableHeader().setDefaultRenderer(renderer);
                rowHeaderTable.getTableHeader().setDefaultRenderer(renderer);

              // Same vertical coupling as in fixed-column mode, so header rows follow the main
              // table's scrolling.
              scrollPane.getVerticalScrollBar().addAdjustmentListener(new AdjustmentListener()
              {
                @Override
                public void adjustmentValueChanged(final AdjustmentEvent evt)
                {
                  rowHeaderScroll.getVerticalScrollBar().setValue(evt.getValue());
                }
              });

              // Mirrors the main pane's horizontal bar visibility onto the header pane, as in
              // fixed-column mode, to keep the visible heights equal.
              scrollPane.setHorizontalScrollBar(new JfwScrollBar(JScrollBar.HORIZONTAL)
              {
                @Override
                public void setVisible(final boolean aFlag)
                {
                  if (aFlag && !rowHeaderScroll.getHorizontalScrollBar().isVisible())
                  {
                    rowHeaderScroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
                    rowHeaderScroll.revalidate();
                    rowHeaderScroll.repaint();
                  }
                  else if (!aFlag && rowHeaderScroll.getHorizontalScrollBar().isVisible())
                  {
                    rowHeaderScroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
                    rowHeaderScroll.revalidate();
                    rowHeaderScroll.repaint();
                  }
                  super.setVisible(aFlag);
                }
              });

            }
        else
                scrollPane.setRowHeaderView(rowList);
      }
      /* if a fixed height is given, force the scroll pane to use this height */

      if (fixedHeight!=-1)
        {
         // Overrides any height computed above, including the column-mode correction; the width
         // stays as preferred.
         scrollPane.setPreferredSize(new Dimension(scrollPane.getPreferredSize().width,fixedHeight));
         scrollPane.setSize(scrollPane.getPreferredSize());
        }

           /* build toolbar */

    toolbarPanel.setLayout(new FlowLayout(FlowLayout.RIGHT,0,5));

    // Each button's action is created once and cached. downButtonPanel keeps the last button as
    // the target of the backward focus cycle.
    toolbarPanel.add(currentButton = new ActionButton(newInsertButton()));
    toolbarPanel.add(new ActionButton(newDeleteButton()));
    toolbarPanel.add(new ActionButton(newUpButton()));
    toolbarPanel.add(downButtonPanel = new ActionButton(newDownButton()));
    mainPanel.setLayout(new BorderLayout());

    // Without forms, the toolbar sits above the table area and both fill the dialog centre.
    if (topFormGroup==null&&bottomFormGroup==null)
    {
      final JfwPanel contentPanel = new JfwPanel(new BorderLayout());
      contentPanel.add(toolbarPanel,BorderLayout.NORTH);
      contentPanel.add(this.getScrollContainer(),BorderLayout.CENTER);
      mainPanel.add(contentPanel,BorderLayout.CENTER);
    }
  else
  {
    // With forms, the outer panel's preferred size is the sum of the heights and the largest
    // width. For example, a 500×300 scroll pane with a 650×120 top form gives 650×420 before any
    // bottom form is added.
    final JfwPanel topPanel = new JfwPanel(new BorderLayout());
    int prefSizeHeight = scrollPane.getPreferredSize().height;
    int prefSizeWidth = scrollPane.getPreferredSize().width;

    if (topFormGroup!=null)
   {
      // The viewer lifecycle here is createInstance, createViewer, initialize, buildComponents and
      // activate; close reverses it with deactivate, destruct and release of the instance.
      topFormInstance = topFormGroup.createInstance(null,cellValue);

     topViewer = AppContext.getInstance().createViewer(topFormInstance,topIndex);
     topViewer.initialize();
     topViewer.buildComponents();
     topViewer.activate();

      ((PdfViewer)topViewer).setZoom(1.1);

     // After a 1.1 zoom, the viewer component is placed in a FlowLayout with topAlign and no
     // horizontal gap, so its width follows the zoomed viewer.
     topFormPanel.setLayout(new FlowLayout(topAlign,0,5));
     topFormPanel.add(topViewer.getComponent());

       prefSizeHeight += topFormPanel.getPreferredSize().height;
       prefSizeWidth = Math.max(prefSizeWidth,topFormPanel.getPreferredSize().width);

     // Minimum and maximum height are pinned to the preferred height plus 10 pixels, so
     // BorderLayout keeps the form at that height while the table area absorbs resizing.
     topFormPanel.setMinimumSize(new Dimension(topFormPanel.getMinimumSize().width,topFormPanel.getPreferredSize().height+10));
     topFormPanel.setMaximumSize(new Dimension(topFormPanel.getMaximumSize().width,topFormPanel.getPreferredSize().height+10));
    }

    if (bottomFormGroup!=null)
    {
      // The bottom form goes through the same lifecycle as the top one, on the same cellValue,
      // with bottomIndex and bottomAlign.
      bottomFormInstance = bottomFormGroup.createInstance(null,cellValue);

     bottomViewer = AppContext.getInstance().createViewer(bottomFormInstance,bottomIndex);
     bottomViewer.initialize();
     bottomViewer.buildComponents();
     bottomViewer.activate();

      ((PdfViewer)bottomViewer).setZoom(1.1);

     bottomFormPanel.setLayout(new FlowLayout(bottomAlign,0,5));
     bottomFormPanel.add(bottomViewer.getComponent());

       prefSizeHeight += bottomFormPanel.getPreferredSize().height;
       prefSizeWidth = Math.max(prefSizeWidth,bottomFormPanel.getPreferredSize().width);

     // Pinned to preferred height plus 10 pixels, like the top form panel.
     bottomFormPanel.setMinimumSize(new Dimension(bottomFormPanel.getMinimumSize().width,bottomFormPanel.getPreferredSize().height+10));
     bottomFormPanel.setMaximumSize(new Dimension(bottomFormPanel.getMaximumSize().width,bottomFormPanel.getPreferredSize().height+10));

    }

    // Uses the summed height and the largest width computed above, so pack leaves room for forms
    // and table together.
    topPanel.setPreferredSize(new Dimension(prefSizeWidth,prefSizeHeight));

    if (topFormGroup!=null)
    {
      topPanel.add(topFormPanel,BorderLayout.NORTH);
     }

    final JfwPanel contentPanel = new JfwPanel(new BorderLayout());
    contentPanel.add(toolbarPanel,BorderLayout.NORTH);
    contentPanel.add(this.getScrollContainer(),BorderLayout.CENTER);
    topPanel.add(contentPanel,BorderLayout.CENTER);

    if (bottomFormGroup!=null)
    {
      topPanel.add(bottomFormPanel,BorderLayout.SOUTH);
     }

    mainPanel.add(topPanel,BorderLayout.CENTER);
   }
    getContentPane().add(mainPanel,BorderLayout.CENTER);

    // A footer text moves the dialog's existing south panel into a wrapper, with the label on the
    // left and the original south panel on the right.
    final String footerText = context.getFooterText();
    if (footerText!=null)
       {
        final JfwLabel footerLabel = new JfwLabel(footerText);

           final JfwPanel labelPanel = new JfwPanel(new FlowLayout(FlowLayout.LEFT));
           labelPanel.add(footerLabel);

              final JfwPanel southPanel = getSouthPanel();
              // The south panel is removed first, since a component can have only one parent and
              // BorderLayout.SOUTH holds only one component.
              getContentPane().remove(southPanel);
              final JfwPanel southWrapperPanel = new JfwPanel(new BorderLayout());
              southWrapperPanel.add(labelPanel, BorderLayout.CENTER);
              southWrapperPanel.add(southPanel, BorderLayout.EAST);

           getContentPane().add(southWrapperPanel, BorderLayout.SOUTH);
         }
  }


  /**
   * Lazily decides between a panel with both panes and the bare scroll pane, then caches that
   * choice. buildContent makes its calls only after rowHeaderScroll has been settled, and
   * filterEvent reuses the cached container for hit testing.
   */
  public JComponent getScrollContainer()
  {
    if (scrollContainer==null)
    {
      if (rowHeaderScroll!=null)
      {
        scrollContainer = new JfwPanel(new BorderLayout());
        scrollContainer.add(rowHeaderScroll,BorderLayout.WEST);
        scrollContainer.add(scrollPane,BorderLayout.CENTER);
      }
      else
      {
        scrollContainer = scrollPane;
      }
    }
    return scrollContainer;
  }


  public JfwPanel getBottomFormPanel()
  {
    return bottomFormPanel;
  }

  /**
   * Creates the action once. Its tooltip key depends on column mode, and perform delegates to
   * insertRow; the delete, up and down factories below follow the same pattern.
   */
  private IconAction newInsertButton()
  {
    if (insertButton==null)
    {
      String toolTip = context.isColumnMode()?"_SpalteEinfuegenToolTip":"_ZeileEinfuegenToolTip";
      insertButton = new IconAction(new ImageIcon(JfwResources.getInstance().getResource("RowInsertBefore24.gif")),toolTip)
       {

          public void perform(final ActionEvent e)
          {
             insertRow();
           }
       };
    }

    return insertButton;
  }

  private IconAction newDeleteButton()
  {
    if (deleteButton==null)
     {
            String toolTip = context.isColumnMode()?"_SpalteLoeschenToolTip":"_ZeileLoeschenToolTip";
    deleteButton = new IconAction(new ImageIcon(JfwResources.getInstance().getResource("RowDelete24.gif")),toolTip)
           {

               public void perform(final ActionEvent e)
               {
                  deleteSelectedRows();
                 }
           };
     }

    return deleteButton;
  }

  private IconAction newUpButton()
  {
    if (upButton==null)
     {
          String toolTip = context.isColumnMode()?"_SpalteLinksSchiebenToolTip":"_ZeileAufwaertsSchiebenToolTip";
          upButton = new IconAction(new ImageIcon(JfwResources.getInstance().getResource("Up24.gif")),toolTip)
           {

               public void perform(final ActionEvent e)
               {
                  moveSelected(true);
                 }
           };
     }

    return upButton;
  }

  private IconAction newDownButton()
  {
    if (downButton==null)
     {
            String toolTip = context.isColumnMode()?"_SpalteRechtsSchiebenToolTip":"_ZeileAbwaertsSchiebenToolTip";
          downButton = new IconAction(new ImageIcon(JfwResources.getInstance().getResource("Down24.gif")),toolTip)
           {

               public void perform(final ActionEvent e)
               {
                  moveSelected(false);
                 }
           };
     }

    return downButton;
  }

  /**
   * Nothing changes if the open editor rejects its value. In column mode the selected column is
   * the layout row index, otherwise the selected row. A -1 index, meaning nothing is selected,
   * appends at the end, as the comment in buildContent states.
   */
  private void insertRow()
  {
    if (commitEdits())
    {
      int row = table.getSelectedRow();
      int col = table.getSelectedColumn();

      if (context.isColumnMode())
          {
             cellLayout.insertRow(col);
          }
           else
          {
           cellLayout.insertRow(row);
           }

      // Selecting the same cell again puts the cursor on the newly inserted empty entry, which now
      // occupies the old index.
      table.changeSelection(row,col,false,false);

      /* startEditingCell() ensures that the new row/column is visible */
      table.startEditingCell();
     // Marks the document changed and lets the owning view refresh, when there is one.
     AppContext.getInstance().getDocument().setDirty(true);
    if (view!=null)
      {
       view.onChanged();
      }
    }
  }

  /* inserts an empty row at the selected row (appends it if no row is selected) */
  protected void removeSelectedRow()
  {
    // focusLastRow calls this after clearSelection, so getSelectedRow returns -1 and the empty row
    // is appended at the end.
    if (commitEdits())
    {
       cellLayout.insertRow(table.getSelectedRow());
      table.changeSelection(table.getSelectedRow(),table.getSelectedColumn(),false,false);
      if (view!=null)
         {
          view.onChanged();
         }
    }
  }

  /**
   * The selected indices are columns in column mode and rows otherwise; both are layout row
   * indices. Nothing happens if nothing is selected.
   */
  private void deleteSelectedRows()
  {
    int[] rows;

    if (context.isColumnMode())
       {
        rows = table.getSelectedColumns();
      }
    else
    {
      rows = table.getSelectedRows();
    }

    int row = table.getSelectedRow();
    int col = table.getSelectedColumn();

    if (rows.length>0)
         {
        // Rows are removed only after a confirmation answer of 0 and a successful commit; the
        // message key is singular or plural by count.
        if (MessageBox.confirm("_ProgramName",rows.length>1?"_ConfirmRowsDelete":"_ConfirmRowDelete",
                          3, 0)==0&&commitEdits())
           {

              // Removes from the highest index down, so earlier indices stay valid. For selected
              // rows 2 and 5, row 5 goes first; removing 2 first would shift the old row 5 to
              // index 4.
              for (int i = rows.length-1; i>=0; i--)
                 {
                  cellLayout.removeRow(rows[i]);
                 }
          AppContext.getInstance().getDocument().setDirty(true);
           }

           // The view refresh, selection reset and editor restart run even when the user declined.
           if (view!=null)
               {
                view.onRowsChanged(cellLayout);
               }
        // Clamps the old lead position to the new size. For example, with 4 rows and row 3
        // deleted, 3 rows remain and 3 < 4 gives row 2.
        if (context.isColumnMode())
           {
          if (table.getColumnCount()<col+1)
             {
            col = table.getColumnCount()-1;
             }
          }
           else
          {
          if (table.getRowCount()<row+1)
          {
           row = table.getRowCount()-1;
          }
         }
        table.changeSelection(row,col,false,false);
        table.startEditingCell();
         }
  }

  /**
   * Moves the selected contiguous block one step up (left in column mode) or down (right), using
   * the layout's moveRows.
   */
  private void moveSelected(final boolean up)
  {
    int [] rows;

    if (context.isColumnMode())
       {
        rows = table.getSelectedColumns();
      }
    else
    {
      rows = table.getSelectedRows();
    }

       int row = table.getSelectedRow();
       int col = table.getSelectedColumn();

      /* move selected rows only if edits could be committed and row(s) are selected */
    boolean moveMode = commitEdits()&&
                             rows.length>0;

    if (moveMode)
           {
          if (up)
             {
            // The block can move up only if it does not start at index 0, and down only if it does
            // not end at the last layout row.
            moveMode = rows[0]>0;
             }
           else
          {
          moveMode = rows[rows.length-1]<cellLayout.getRowCount()-1;
          }
          }

    if (moveMode)
           {
              // The selection is shifted first, so it follows the block. For example, moving rows
              // 2–3 up selects 1–2 and calls moveRows(2, 3, 1).
              int order = up?-1:1;
             if (context.isColumnMode())
                 {
                table.getColumnModel().getSelectionModel().setSelectionInterval(rows[0]+order,rows[rows.length-1]+order);
                 }
               else
                 {
                table.getSelectionModel().setSelectionInterval(rows[0]+order,rows[rows.length-1]+order);
                 }

              cellLayout.moveRows(rows[0],rows[rows.length-1],rows[0]+order);

              if (view!=null)
                  {
                 view.onChanged();
                   }
          AppContext.getInstance().getDocument().setDirty(true);
           // In column mode the lead cell is moved one column and the column interval is set
           // again, since changeSelection replaces the interval with a single column.
           if (context.isColumnMode())
           {
            table.changeSelection(row,col+order,false,false);
            table.getColumnModel().getSelectionModel().setSelectionInterval(rows[0]+order,rows[rows.length-1]+order);
          }
        /* bring new value in edit mode */
          table.startEditingCell();
         }
  }

  /**
   * Called on close. It removes trailing rows while the count is above the layout minimum and the
   * last row is removable, stopping at the first row that is not. For example, with a minimum of 1
   * and 4 rows whose last two are removable, 2 rows remain, and the view is told after each
   * removal.
   */
  private void trimRows()
  {
    if (commitEdits())
    {
      while (cellLayout.getRowCount()>cellLayout.getMinRows())
             {
              if (cellLayout.getRowAt(cellLayout.getRowCount()-1).isRemovable())
                 {
                   cellLayout.removeRow(cellLayout.getRowCount()-1);
                   if (view!=null)
                       {
                        view.onRowsChanged(cellLayout);
                       }
                 }
               else
                 {
                  return;
                 }
          }
    }
  }

  /**
  * focus starts at a given column in the given row or, if no row is given, in the
  * first removable row
  */
  private void focusCell(int column, int row)
  {
    // Column -1 becomes 0. Column mode starts at cell 0,0 regardless of the arguments. Focus and
    // text selection of the editor are deferred with invokeLater until pending events have run, so
    // the editor just started can receive them.
    table.requestFocusInWindow();

    if (column==-1)
         {
       column = 0;
         }

    if (context.isColumnMode())
       {
        table.changeSelection(0,0,false,false);
        table.startEditingCell();

        SwingUtilities.invokeLater(new Runnable()
        {
          @Override
          public void run()
          {
            table.getEditorComponent().requestFocus();
            Component comp = table.getEditorComponent();
            selectText(comp);
          }
        });

      }
    else
    if (row==-1)
    {
       // Searches from the top for the first removable row; if none is found, the loop ends and
       // focusLastRow appends one.
       for (int i = 0; i<cellLayout.getRowCount(); i++)
{
  TaxRow rowValue = cellLayout.getRowAt(i);
  boolean movable = rowValue.isRemovable();
if (movable)
{

        int r = i;
      // With fixed columns, the column index counts across both tables. For example, with 2 fixed
      // columns, column 1 is edited in the header table and column 3 becomes main-table column 1.
      if (context.getFixedColumns()>0)
         {
          if (column<context.getFixedColumns())
               {
                rowHeaderTable.changeSelection(r,column,false,false);
               rowHeaderTable.startEditingCell();
                   SwingUtilities.invokeLater(new Runnable()
                   {
                     @Override
                     public void run()
                     {
                       rowHeaderTable.getEditorComponent().requestFocus();
                      Component comp = rowHeaderTable.getEditorComponent();
                      selectText(comp);
                     }
               });

            }
            else
           {
            table.changeSelection(r,column-context.getFixedColumns(),false,false);
            table.startEditingCell();
                    SwingUtilities.invokeLater(new Runnable()
                    {
                      @Override
                      public void run()
                      {
                        table.getEditorComponent().requestFocus();
                      Component comp = table.getEditorComponent();
                       selectText(comp);
                      }
                });
           }
         }
      else
         {
        table.changeSelection(r,column,false,false);
           table.startEditingCell();
              SwingUtilities.invokeLater(new Runnable()
              {
                @Override
                public void run()
                {
                  table.getEditorComponent().requestFocus();
                  Component comp = table.getEditorComponent();
                  selectText(comp);
                }
          });
         }
      // Stops after the first removable row, so later removable rows are not visited.
      return;
    }
}
    /* no removable row: append a new empty row and start editing it */
    focusLastRow(column);

    }
    else
    {
      // the column counts across the row header and the table, as above
      final JstTable target = column<context.getFixedColumns() ? rowHeaderTable : table;
      // Same split for an explicit row. Column mode was handled above, so this branch applies the
      // fixed-column offset only in row mode.
      target.changeSelection(row,target==table ? column-context.getFixedColumns() : column,false,false);
      target.startEditingCell();
     SwingUtilities.invokeLater(new Runnable()
     {
       @Override
       public void run()
       {
         target.getEditorComponent().requestFocus();
         Component comp = target.getEditorComponent();
         selectText(comp);
       }
     });
    }
  }

  /**
  * Appends a new empty row at the last position and starts editing it.
  */
  private void focusLastRow(int column)
  {
    // The cleared selection makes removeSelectedRow append the empty row. The editor then opens in
    // the last row, for example row 4 when 5 rows exist afterwards.
    JstTable onScreenTable;

    if (column==-1)
      {
       column = 0;
      }
    table.clearSelection();
    removeSelectedRow();

    // With fixed columns, a column of the fixed part is edited in the row header, because column
    // indices from 0 refer to the fixed part; higher columns are shifted into the table.
    if (!context.isColumnMode()&&context.getFixedColumns()>0&&column<context.getFixedColumns())
    {
     onScreenTable = rowHeaderTable;
    }
   else
     {
      onScreenTable = table;
      if (!context.isColumnMode())
         {
          // Shifts the index into the main table's column space, for example column 3 with 2 fixed
          // columns becomes 1.
          column -= context.getFixedColumns();
         }
    }

    onScreenTable.changeSelection(cellLayout.getRowCount()-1,column,false,false);
    onScreenTable.startEditingCell();
    final JstTable target = onScreenTable;
    SwingUtilities.invokeLater(new Runnable()
    {
      @Override
      public void run()
      {
         target.getEditorComponent().requestFocus();
      }
    });
  }

  /**
   * Makes entry-by-entry copies of the UI input and action maps with the same parents, so
   * inherited bindings still resolve. The copies can then be changed while the originals stay
   * intact for restoreKeyBindings.
   */
  private void copyInputMaps()
  {
    tableInputs = new InputMap();
    tableInputs.setParent(origTableInputs.getParent());
    KeyStroke [] keys = origTableInputs.allKeys();

    for (int i = 0; i<keys.length; i++)
      {
       tableInputs.put(keys[i],origTableInputs.get(keys[i]));
      }

      headerInputs = new InputMap();
      headerInputs.setParent(origHeaderInputs.getParent());
      keys = origHeaderInputs.allKeys();

     for (int i = 0; i<keys.length; i++)
      {
       headerInputs.put(keys[i],origHeaderInputs.get(keys[i]));
      }

    tableActions = new ActionMap();
    tableActions.setParent(origTableActions.getParent());
    Object tableKeys[] = origTableActions.allKeys();

    for (int i = 0; i<tableKeys.length; i++)
      {
       tableActions.put(tableKeys[i],origTableActions.get(tableKeys[i]));
      }

      headerActions = new ActionMap();
      headerActions.setParent(origHeaderActions.getParent());
      Object [] headerKeys = origHeaderActions.allKeys();

     for (int i = 0; i<headerKeys.length; i++)
      {
       headerActions.put(headerKeys[i],origHeaderActions.get(headerKeys[i]));
      }
  }


  private void installKeyBindings()
  {
    // The UI-installed maps for the ancestor-of-focused condition are read, not the component
    // maps, since these hold the look-and-feel's table navigation.
    origTableInputs = SwingUtilities.getUIInputMap(table,JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    origTableActions = table.getActionMap();
    origHeaderInputs = SwingUtilities.getUIInputMap(rowHeaderTable,JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    origHeaderActions = rowHeaderTable.getActionMap();

      copyInputMaps();

    /* bind new tab key movement                            */

    tableInputs.put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB,2),"focusCycleForward");
    // The two Tab key strokes are bound to actions that commit and move focus out of the table,
    // forward or backward.
    tableInputs.put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB,3),"focusCycleBackward");
    headerInputs.put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB,2),"focusCycleForward");
    headerInputs.put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB,3),"focusCycleBackward");

    tableActions.put("focusCycleForward",new FocusCycleAction(true));
    tableActions.put("focusCycleBackward",new FocusCycleAction(false));
      headerActions.put("focusCycleForward",new FocusCycleAction(true));
      headerActions.put("focusCycleBackward",new FocusCycleAction(false));

    /* bind enter key movement to selectNextColumnCell instead of selectNextRowCell */

    tableInputs.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,0),"selectNextColumnCell");
    // Enter advances to the next column rather than the next row, so entering a row's values runs
    // left to right.
    headerInputs.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,0),"selectNextColumnCell");

    Action a;

    // Each wrapper keeps the original action to delegate to. If the original name is missing, the
    // wrapper receives null and then does nothing.
    a = tableActions.get("selectNextColumnCell");
    NextColumnAction action = new NextColumnAction(table,a);
    tableActions.put("selectNextColumnCell",action);

      a = headerActions.get("selectNextColumnCell");
    action = new NextColumnAction(rowHeaderTable,a);
    headerActions.put("selectNextColumnCell",action);

    a = tableActions.get("selectPreviousColumnCell");
    // rowAction false lets the left move cross from main-table column 0 into the header's last
    // column when fixed columns exist.
    RowNavigationAction rowAction = new RowNavigationAction(table,a,false);
    tableActions.put("selectPreviousColumnCell",rowAction);

    a = headerActions.get("selectPreviousColumnCell");
    rowAction = new RowNavigationAction(rowHeaderTable,a,false);
    headerActions.put("selectPreviousColumnCell",rowAction);

    // rowAction true makes vertical and first/last-row moves delegate to the original in every
    // mode and reopen an editor at the target.
    a = tableActions.get("selectPreviousRow");
    rowAction = new RowNavigationAction(table,a,true);
    tableActions.put("selectPreviousRow",rowAction);

    a = headerActions.get("selectPreviousRow");
    rowAction = new RowNavigationAction(rowHeaderTable,a,true);
    headerActions.put("selectPreviousRow",rowAction);

    a = tableActions.get("selectNextRow");
    rowAction = new RowNavigationAction(table,a,true);
    tableActions.put("selectNextRow",rowAction);

    a = headerActions.get("selectNextRow");
    rowAction = new RowNavigationAction(rowHeaderTable,a,true);
    headerActions.put("selectNextRow",rowAction);

    a = tableActions.get("selectFirstRow");
    rowAction = new RowNavigationAction(table,a,true);
    tableActions.put("selectFirstRow",rowAction);

    a = headerActions.get("selectFirstRow");
    rowAction = new RowNavigationAction(rowHeaderTable,a,true);
    headerActions.put("selectFirstRow",rowAction);

    a = tableActions.get("selectLastRow");
    rowAction = new RowNavigationAction(table,a,true);
    tableActions.put("selectLastRow",rowAction);

    a = headerActions.get("selectLastRow");
    rowAction = new RowNavigationAction(rowHeaderTable,a,true);
    headerActions.put("selectLastRow",rowAction);

    // Replaces the UI maps, not the component maps, so the edited copies take the place of the
    // look-and-feel bindings that were copied.
    SwingUtilities.replaceUIInputMap(table,JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT,tableInputs);
    SwingUtilities.replaceUIActionMap(table,tableActions);
    SwingUtilities.replaceUIInputMap(rowHeaderTable,JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT,headerInputs);
    SwingUtilities.replaceUIActionMap(rowHeaderTable,headerActions);

    /* Disable traversal keys. */
    HashSet emptySet = new HashSet();
    table.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS,emptySet);
    emptySet = new HashSet();
    rowHeaderTable.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS,emptySet);
    emptySet = new HashSet();
    table.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS,emptySet);
    emptySet = new HashSet();
    rowHeaderTable.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS,emptySet);
  }

  /* restores the original input and action maps of table and row header */

  private void restoreKeyBindings()
  {
    SwingUtilities.replaceUIInputMap(table,JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT,origTableInputs);
    SwingUtilities.replaceUIActionMap(table,origTableActions);
    SwingUtilities.replaceUIInputMap(rowHeaderTable,JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT,origHeaderInputs);
    SwingUtilities.replaceUIActionMap(rowHeaderTable,origHeaderActions);
  }

  /**
   * Commits the main table first, then the header table only if the first succeeded. It returns
   * false when an editor refuses its value, and callers then abort their action.
   */
  private boolean commitEdits()
  {
    boolean commited = true;

    if (table.isEditing())
      {
       commited = table.getCellEditor().stopCellEditing();
      }

    if (commited&&rowHeaderTable.isEditing())
      {
       commited = rowHeaderTable.getCellEditor().stopCellEditing();
      }
    return commited;
  }

  /**
   * Discards both editors' values without validation.
   */
  private void cancelEdits()
  {
    if (table.isEditing())
      {
       table.getCellEditor().cancelCellEditing();
      }

    if (rowHeaderTable.isEditing())
      {
       rowHeaderTable.getCellEditor().cancelCellEditing();
      }
  }

  /**
   * Accepts without further steps; rows are committed and trimmed in close.
   */
  @Override
  public boolean onOk()
  {
    return true;
  }

  /**
   * The help list is built as help path, optional topic, then the document name with the view
   * index appended and the document name alone. For example, document "A" at index 3 adds "A3" and
   * "A".
   */
  public boolean onHelp()
  {
    cancelEdits(); /* disable event chain that would cause a stopCellEditing() on close */

    StringList helpList = new StringList(context.getHelpPath());
    String helpTopic = context.getHelpTopic();
    if (helpTopic!=null)
         {
          helpList.add(helpTopic);
         }
    String resource = (view==null) ? null : view.getModel().getDocument().getName()+""+view.getIndex();

    if (resource!=null)
         {
           helpList.add(resource);
         }
    resource = (view==null) ? null : view.getModel().getDocument().getName();

    if (resource!=null)
         {
           helpList.add(resource);
         }

    AppContext.getInstance().showHelp(helpList);
    return true;
  }

  /**
   * If commitEdits fails, the dialog stays open with the editor active. Otherwise surplus rows are
   * trimmed, each form's viewer is deactivated and destroyed and its instance released, actions
   * are re-enabled and the dialog closes.
   */
  @Override
  public void close()
    {
      if (commitEdits())
        {
          trimRows();
          if (topFormGroup!=null)
            {
              topViewer.deactivate();
              topViewer.destruct();
              topViewer = null;
              AppContext.getInstance().getFormRegistry().release(topFormInstance);
              topFormInstance = null;
              topFormGroup = null;
            }
          if (bottomFormGroup!=null)
             {
               bottomViewer.deactivate();
               bottomViewer.destruct();
               bottomViewer = null;
               AppContext.getInstance().getFormRegistry().release(bottomFormInstance);
               bottomFormInstance = null;
               bottomFormGroup = null;
             }
            AppActions.setEnabled(FLAG_ON);
          super.close();
        }
    }

  /**
   * Returns the main table's selected row, -1 if none.
   */
  public int getSelectedRow()
  {
    return table.getSelectedRow();
  }

  public JstTable getTable()
  {
    return table;
  }

  public ActionButton getCurrentButton()
  {
    return currentButton;
  }

  public void setCurrentButton(final ActionButton currentButton)
  {
      this.currentButton = currentButton;
  }

  /**
  * Puts cursor and focus in edit mode at the specified position.
  */
  public void selectCell(int row, int col)
  {
    // col is a main-table column, not counted across fixed columns, and nothing happens if the
    // current edit cannot be committed.
    if (commitEdits())
         {
            table.changeSelection(row,col,false,false);
            table.startEditingCell();
            SwingUtilities.invokeLater(new Runnable()
            {
              @Override
              public void run()
               {
                table.getEditorComponent().requestFocus();
               }
            });
         }
  }

  @Override
  public void destruct()
  {
          // Restores the original key maps before the tables are destroyed, since restoring needs
          // both tables.
          restoreKeyBindings();
     rowHeaderTable.destruct();
     table.destruct();
       super.destruct();
  }

  /**
   * Leaves the table through the custom Tab bindings: forward goes to firstField and backward goes
   * to the down button. In either case focus moves only after the open editor commits.
   */
  private class FocusCycleAction extends AbstractAction
  {
    boolean forward = false;

    public FocusCycleAction(final boolean forward)
    {
        this.forward = forward;
    }

    @Override
    public void actionPerformed(ActionEvent ev)
    {
      if (forward)
         {
          /* moving out of the table */
         if (commitEdits())
                {
                  firstField.requestFocus();
             }
       }
      else
         /* moving out of the table */
           {
      if (commitEdits())
            {
              downButtonPanel.requestFocus();
             }
          }
    }
  }

  /**
   * Wraps a standard JTable navigation action. Moves that delegate are run later with invokeLater:
   * the selection is cleared, the original action moves the lead, editing restarts at the new cell
   * and its text is selected.
   */
  private class RowNavigationAction extends AbstractAction
  {
    private Action action;
    private JstTable table;
    private boolean rowAction;

    public RowNavigationAction(final JstTable table, final Action action, final boolean rowAction)
    {
        this.table = table;
        this.action = action;
      this.rowAction = rowAction;
     }

    @Override
    public void actionPerformed(final ActionEvent ev)
    {
      if (action!=null)
         {
           if (rowAction||context.getFixedColumns()<=0)
           {
                 SwingUtilities.invokeLater(new Runnable()
                    {

                          @Override
                          public void run()
                        {
                          table.clearSelection();
                          action.actionPerformed(ev);
                          table.startEditingCell();
                              Component comp = table.getEditorComponent();
                              selectText(comp);
                        }
                  });
           }
           else
             {
                // Left from main-table column 0 enters the header table's last fixed column in the
                // same row.
                if (table==TableEditDialog.this.table&&table.getSelectedColumn()==0)
                  {
                    if (commitEdits())
                    {
                      SwingUtilities.invokeLater(new Runnable()
                      {
                        @Override
                        public void run()
                        {
                          rowHeaderTable.changeSelection(rowHeaderTable.getSelectedRow(), context.getFixedColumns()-1, false, false);
                          rowHeaderTable.startEditingCell();
                          Component comp = rowHeaderTable.getEditorComponent();
                          selectText(comp);
                        }
                    });
                }
              }
                else
              if (table==rowHeaderTable&&table.getSelectedColumn()==0)
                      {
                        if (commitEdits())
                          {
                              // Left from header column 0 goes to the main table's last column in
                              // the previous row, wrapping from row 0 to the last row; with 5
                              // rows, row 0 leads to row 4.
                              int nextRow = TableEditDialog.this.table.getSelectedRow()-1;

                             if (nextRow<0)
                               {
                                nextRow = TableEditDialog.this.table.getRowCount()-1;
                               }

                            final int theRow = nextRow;

                         SwingUtilities.invokeLater(new Runnable()
                             {
                                @Override
                                public void run()
                                 {

                                   TableEditDialog.this.table.changeSelection(theRow, TableEditDialog.this.table.getColumnCount()-1, false, false);
                                  TableEditDialog.this.table.startEditingCell();
                                   Component comp = TableEditDialog.this.table.getEditorComponent();
                                    selectText(comp);
                                 }
                      });
                   }
              }
              else
              {
            SwingUtilities.invokeLater(new Runnable()
           {
            @Override
            public void run()
              {
                 table.clearSelection();
                 action.actionPerformed(ev);
                 table.startEditingCell();
                 Component comp = table.getEditorComponent();
                 selectText(comp);
                 }
               });
         }
           }
}
}
  }

  /**
   * Handles Enter. In row mode, the main table's last column of the last row appends a new row via
   * focusLastRow(0). Otherwise, with fixed columns, it jumps to header column 0 of the next row;
   * with none it falls through to the original action. Enter in the header's last column jumps to
   * main-table column 0 in the same row.
   */
  private class NextColumnAction extends AbstractAction
  {
    private Action action;
    private JstTable table;

    public NextColumnAction(final JstTable table, final Action action)
    {
        this.table = table;
        this.action = action;
     }

    @Override
    public void actionPerformed(final ActionEvent ev)
    {
      if (action!=null)
         {

               if (table==TableEditDialog.this.table&&!context.isColumnMode()&&table.getSelectedColumn()==table.getColumnCount()-1)
                  {
                    if (table.getSelectedRow()==table.getRowCount()-1)
                  {
                    focusLastRow(0);
                    return;
                  }
               if (context.getFixedColumns()>0)
                  {
                    if (commitEdits())
                    {
                      SwingUtilities.invokeLater(new Runnable()
                         {
                          @Override
                          public void run()
                         {
                            // The header's selected row matches the main table's through syncRows,
                            // so +1 is the next layout row.
                            rowHeaderTable.changeSelection(rowHeaderTable.getSelectedRow()+1, 0, false, false);
                             rowHeaderTable.startEditingCell();
                              Component comp = rowHeaderTable.getEditorComponent();
                              selectText(comp);
                         }
                   });
                }
                    return;
              }
            }
              else
            if (context.getFixedColumns()>0&&table==rowHeaderTable&&rowHeaderTable.getSelectedColumn()==rowHeaderTable.getColumnCount()-1)
                   {
                     if (commitEdits())
                   {
                    SwingUtilities.invokeLater(new Runnable()
                    {
                      @Override
                      public void run()
                     {
                      TableEditDialog.this.table.changeSelection(TableEditDialog.this.table.getSelectedRow(), 0, false, false);
                      TableEditDialog.this.table.startEditingCell();
                      Component comp = TableEditDialog.this.table.getEditorComponent();
                      selectText(comp);
                     }
              });
           }
                     return;
              }

            // All other cases run the original action later, then reopen an editor at the new cell
            // and select its text.
            SwingUtilities.invokeLater(new Runnable()
             {

             @Override
             public void run()
              {
                 table.clearSelection();
                 action.actionPerformed(ev);
                 table.startEditingCell();
                 Component comp = table.getEditorComponent();
                 selectText(comp);
                 }
              });
          }
    }
  }

  /**
  * If the component is one of the customized editors (EditorPanel)
  * its internal component will be used to get the text.
  */
  private void selectText(final Component comp)
  {
    // The editor component is unwrapped through EditorPanel, FieldWrapper and an editable
    // JComboBox to the text component. Setting the same text again and selecting all lets typing
    // replace the value. The outer DirtyField's dirty state is saved before setText and restored
    // afterwards.
    Component comp1 = comp;

    if (comp1 instanceof EditorPanel)
         {
        final EditorPanel panel = (EditorPanel)comp1;
       comp1 = panel.getInnerComponent();
         }

    Component comp2 = comp1;

        boolean flag = false;

    if ((Object)comp1 instanceof FieldWrapper)
         {
        comp1 = ((FieldWrapper)(Object)comp1).getWrappedComponent();
          }

        if (comp1 instanceof JComboBox&&((JComboBox)comp1).isEditable())
          {
           comp1 = ((JComboBox)comp1).getEditor().getEditorComponent();
            }

    if (comp1 instanceof JTextComponent)
      {
           if (comp2 instanceof DirtyField)
              {
              flag = ((DirtyField)comp2).isDirty();
           }
       final String s = ((JTextComponent)comp1).getText();
       ((JTextComponent)comp1).setText(s);
       ((JTextComponent)comp1).selectAll();
            if (comp2 instanceof DirtyField)
            {
            ((DirtyField)comp2).setDirty(flag);
         }
      }

    }

  private void syncRows(final JstTable sender) /* synchronizes row highlighting between main table and row table */
  {
    // Runs only when a second table is in use. changeSelection with column -1 copies the sender's
    // row to the other table. That fires the other table's listener, which finds equal rows and
    // stops, so the two listeners do not keep calling each other.
    if (context.isColumnMode()||context.getFixedColumns()>0)
    {
        final int rowHeader = rowHeaderTable.getSelectedRow();
        final int tableRow = table.getSelectedRow();

        if (rowHeader!=tableRow)    /* selection has to be synchronised */
          {
            if (sender==table&&tableRow>-1)
                {
                rowHeaderTable.changeSelection(tableRow,-1,false,false);
                }
              else
            if ((sender==rowHeaderTable)&&(rowHeader>-1))
               {
               table.changeSelection(rowHeader,-1,false,false);

              }
           }
    }
  }

}
