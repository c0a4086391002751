/*
 * Shows a modal dialog that edits the rows of a DataGrid in one or two EditableTables, with
 * toolbar buttons to insert, delete and move rows and optional record forms above and below the
 * table. initialize looks up the TableSpec and edit context, buildLayout wires up the tables,
 * scroll panes, buttons and forms, and focusCell opens an editor on a starting cell. In row mode
 * with fixed columns, the secondary table shows the fixed columns and the primary table the rest,
 * and the two keep row selection, vertical scrolling and keyboard navigation in step. In column
 * mode, insert, delete and move work on the selected columns, whose indexes go straight to the
 * grid's row methods. The secondary table then shows the spec's header data beside a list of row
 * labels. Most edits first call stopEditing and do nothing when a cell editor refuses to stop, and
 * close trims trailing empty rows and frees the forms before the dialog goes away.
 */
package ch.talterio.jastine.gui;

import ch.talterio.jastine.fields.DataGrid;
import ch.talterio.jastine.fields.DataRow;
import ch.talterio.jastine.fields.EditContext;
import ch.talterio.jastine.fields.RecordHandle;
import ch.talterio.jastine.fields.RecordSource;
import ch.talterio.jastine.fields.RowSelectionMode;
import ch.talterio.jastine.fields.TableSpec;
import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.HelpRequest;
import ch.talterio.jfw.ui.WrappedComponent;
import ch.talterio.jfw.ui.AutoScrollBar;
import ch.talterio.jfw.ui.ToolbarButton;
import ch.talterio.jfw.gui.ActionButton;
import ch.talterio.jfw.gui.BaseDialog;
import ch.talterio.jfw.ui.BasePanel;
import ch.talterio.jfw.ui.Dirtyable;
import ch.talterio.jfw.ui.MessageLabel;
import ch.talterio.jfw.gui.ScrollPane;
import ch.talterio.jfw.DialogHelper;
import ch.talterio.jfw.ResourceCatalog;
import ch.talterio.jfw.tools.DialogGuard;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.InputEvent;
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
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.text.JTextComponent;

/**
 * Erweiterung eines Dialogs für das Editieren von Tabellen-Zeilen.
 */
public class RowEditDialog extends BaseDialog {
  /**
   * Compared against isColumnMode() and passed to DialogGuard.setEnabled, so it reads as "false"
   * in both places.
   */
  private static final boolean DISABLED = false;

  private static final boolean ENABLED = true;

  // Indikator für nicht gesetzte Indexes
  public static final int UNSET = -1;

  // Daten-Quellen
  private TableSpec model;

  /**
   * The grid being edited; every insert, delete, move and trim works on it directly.
   */
  private DataGrid tableData;
  
  /**
   * Header data from the spec, set only in column mode; when present, the secondary table shows it
   * read-only.
   */
  private DataGrid lookupData;
  

  /**
   * Context used to create the detail form records: the grid's owner context when that is a
   * DataRow, otherwise the owner form's context.
   */
  private EditContext context;

  // Steuerdaten für dynamische Höhenanpassung einer Liste, wenn keine Tabelle
  // vorhanden
  private int rowHeight;

  // Parent in der Hierarchie
  private JstContainer owner;

  // GUI-Komponenten
  private BasePanel contentPanel = new BasePanel();

  /**
   * Holds the four toolbar buttons above the table, right-aligned.
   */
  private BasePanel buttonPanel = new BasePanel();

  /**
   * Shows the fixed columns in split row mode, or the header data in column mode; it is always
   * created and given key bindings even when it is never placed in a scroll pane.
   */
  private EditableTable secondaryTable = null;

  /**
   * Main editing table; focus, insert, delete and move all start from its selection.
   */
  private EditableTable primaryTable = null;

  /**
   * Stays null unless the layout uses the secondary table, and getScrollComponent checks this to
   * choose between one or two panes.
   */
  private ScrollPane secondaryScroll;

  /**
   * Always shows its vertical scroll bar, and when a secondary pane exists it drives that pane's
   * vertical position.
   */
  private ScrollPane primaryScroll;

  private BasePanel topPanel = new BasePanel();

  private BasePanel bottomPanel = new BasePanel();

  /**
   * Built lazily by getScrollComponent; it is either primaryScroll alone or a panel holding both
   * panes.
   */
  private JComponent scrollComponent;

  /**
   * Set to the insert button during layout; setToolbar can replace the reference without touching
   * the panel.
   */
  private ToolbarButton toolbar = null;

  /**
   * The four action buttons are created on first request by their getters and reused afterwards.
   */
  private ActionButton insertAction = null;

  private ActionButton deleteAction = null;

  private ActionButton moveUpAction = null;

  private ActionButton moveDownAction = null;

  // Über Detail-Formular-Eigenschaften
  private RecordSource topForm = null;

  /**
   * Record created for the top form in buildLayout and released to the repository in close.
   */
  private RecordHandle topRecord = null;

  /**
   * Editor for the top form; it goes through create, connect and activate when built and through
   * deactivate and destruct in close.
   */
  private JstContainer topEditor;

  /**
   * Passed to createEditor for the top form; it is only set when a top form name is given.
   */
  private int topIndex;

  /**
   * Used as the FlowLayout alignment of the top panel.
   */
  private int topAlign;

  private RecordSource bottomForm = null;

  /**
   * Record created for the bottom form and released in close, like topRecord.
   */
  private RecordHandle bottomRecord = null;

  private JstContainer bottomEditor;

  private int bottomIndex;

  private int bottomAlign;

  /**
   * Preferred height of the table pane in pixels; -1 keeps the height computed by the layout.
   */
  private int fixedHeight = -1;

  /**
   * Points to this dialog so filterEvent can test whether an event came from the dialog itself.
   */
  private RowEditDialog dialog;

  /**
   * The move-down button, which is last in the button panel; the backward focus-cycle action sends
   * focus here.
   */
  private JComponent nextFocusTarget;

  /**
   * The dialog's default focus component, read before the layout is built; the forward focus-cycle
   * action sends focus here.
   */
  private JComponent previousFocusTarget;

  /**
   * Copies of each table's UI input and action maps, changed by installKeyBindings and installed
   * in place of the originals.
   */
  private InputMap primaryInputMap;

  private ActionMap primaryActionMap;

  private InputMap secondaryInputMap;

  private ActionMap secondaryActionMap;

  /**
   * The tables' original maps, kept so restoreKeyBindings can put them back in destruct.
   */
  private InputMap primaryDefaultInputMap;

  private ActionMap primaryDefaultActionMap;

  private InputMap secondaryDefaultInputMap;

  private ActionMap secondaryDefaultActionMap;

  /**
   * Opens without detail forms, with no fixed height and no starting cell.
   */
  public RowEditDialog(Frame frame, DataGrid data, JstContainer owner,
      String title) {
    this(frame, data, owner, title, null, 0, 0, null, 0, 2);
  }

  /**
   * Dialog-owned variant of the short constructor, with the same defaults.
   */
  public RowEditDialog(Dialog dialog, DataGrid data, JstContainer owner,
      String title) {
    this(dialog, data, owner, title, null, 0, 0, null, 0, 2);
  }

  public RowEditDialog(Dialog dialog, DataGrid data, JstContainer owner,
      String title, int align, int index) {
    this(dialog, data, owner, title, null, 0, 0, null, 0, 2);
  }

  public RowEditDialog(Dialog dialog, DataGrid data, JstContainer owner,
      String title, String topFormName, int topIndex, int topAlign,
      String bottomFormName, int bottomIndex, int bottomAlign) {
    // Adds no fixed height to the form-aware arguments.
    this(dialog, data, owner, title, topFormName, topIndex, topAlign,
        bottomFormName, bottomIndex, bottomAlign, -1);
  }

  public RowEditDialog(Dialog dialog, DataGrid data, JstContainer owner,
      String title, String topFormName, int topIndex, int topAlign,
      String bottomFormName, int bottomIndex, int bottomAlign, int fixedHeight) {
    // Leaves the starting cell unset on both axes, so focusCell picks the first empty row.
    this(dialog, data, owner, title, topFormName, topIndex, topAlign,
        bottomFormName, bottomIndex, bottomAlign, fixedHeight, -1, -1);
  }

  public RowEditDialog(Dialog dialog, DataGrid data, JstContainer owner,
      String title, String topFormName, int topIndex, int topAlign,
      String bottomFormName, int bottomIndex, int bottomAlign, int fixedHeight,
      int focusColumn, int focusRow) {
    
    // The dialog is modal, so the call that shows it blocks until it closes.
    super(dialog, title, true);
    // The guard stays off while this dialog is open; close turns it back on once editing has
    // stopped.
    DialogGuard.setEnabled(DISABLED);
    
    // Shared setup for the Frame-owned and Dialog-owned constructors.
    initialize(data, owner, title, topFormName, topIndex, topAlign,
        bottomFormName, bottomIndex, bottomAlign, fixedHeight, focusColumn,
        focusRow);
  }

  public RowEditDialog(Frame frame, DataGrid data, JstContainer owner,
      String title, String topFormName, int topIndex, int topAlign,
      String bottomFormName, int bottomIndex, int bottomAlign) {
    // Frame-owned counterpart of the Dialog constructor above, with no fixed height.
    this(frame, data, owner, title, topFormName, topIndex, topAlign,
        bottomFormName, bottomIndex, bottomAlign, -1);
  }

  public RowEditDialog(Frame frame, DataGrid data, JstContainer owner,
      String title, String topFormName, int topIndex, int topAlign,
      String bottomFormName, int bottomIndex, int bottomAlign, int fixedHeight) {
    // Leaves the starting cell unset, as the Dialog variant does.
    this(frame, data, owner, title, topFormName, topIndex, topAlign,
        bottomFormName, bottomIndex, bottomAlign, fixedHeight, -1, -1);
  }

  public RowEditDialog(Frame frame, DataGrid data, JstContainer owner,
      String title, String topFormName, int topIndex, int topAlign,
      String bottomFormName, int bottomIndex, int bottomAlign, int fixedHeight,
      int focusColumn, int focusRow) {
    // The Frame-owned path does not call DialogGuard.setEnabled before initializing.
    super(frame, title, true);
    
    initialize(data, owner, title, topFormName, topIndex, topAlign,
        bottomFormName, bottomIndex, bottomAlign, fixedHeight, focusColumn,
        focusRow);
  }

  /**
   * Order matters here: the spec and context must exist before buildLayout, the layout must exist
   * before pack, and the tables must hold data before focusCell opens an editor.
   */
  private void initialize(DataGrid data, JstContainer owner, String title,
      String topFormName, int topIndex, int topAlign, String bottomFormName,
      int bottomIndex, int bottomAlign, int fixedHeight, int focusColumn,
      int focusRow) {
    
    this.dialog = this;
    this.tableData = data;
    this.fixedHeight = fixedHeight;
    this.owner = owner;
    
    // The table spec is looked up through the application repository for this grid; every layout
    // and mode decision below reads it.
    this.model = AppContext.getInstance().getRepository().getTableSpec(tableData);

    // When the grid's owner context is not a DataRow, the owner must be non-null, because its form
    // supplies the context instead.
    if (tableData.getOwnerContext() instanceof DataRow) {
      this.context = tableData.getOwnerContext();
    } else {
      // Falls back to the owning form's context.
      this.context = this.owner.getForm().getContext();
    }

    // A null title is passed to the superclass unchanged and then replaced by the spec's title.
    if (title == null) {
      setTitle(this.model.getTitle());
    }

    setResizable(true);

    setDialogFlags(33);

    // Ziel für den Vorwärts-Fokuswechsel aus den Tabellen
    previousFocusTarget = getDefaultFocusComponent();

    // Formulare
    if (topFormName != null) {
      topForm = AppContext.getInstance().getRepository().getRecordSource(topFormName);
      this.topIndex = topIndex;
      this.topAlign = topAlign;
    }

    if (bottomFormName != null) {
      bottomForm = AppContext.getInstance().getRepository().getRecordSource(bottomFormName);
      this.bottomIndex = bottomIndex;
      this.bottomAlign = bottomAlign;
    }

    // Builds tables, buttons and forms before pack so the packed size covers all of them.
    buildLayout();

    pack();

    // After pack, a dialog wider than the screen is narrowed to the screen width while its height
    // stays as packed.
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

    if (getSize().getWidth() > screenSize.getWidth()) {
      setSize((int) screenSize.getWidth(), getSize().height);
    }

    // Starts editing in the requested cell; UNSET values let focusCell choose the cell.
    focusCell(focusColumn, focusRow);
  }

  /**
   * Before normal handling, ends any cell editing when the user clicks elsewhere, and swallows the
   * click if the editor refuses to stop.
   */
  @Override
  protected void filterEvent(Component component, AWTEvent event) {
    // Behandle Mausklick auf Parentfenster beim Editieren
    if (event instanceof MouseEvent) {
      MouseEvent mouseEvent = (MouseEvent) event;

      Point mousePoint = mouseEvent.getPoint();

      // The click point is rebuilt in screen coordinates from the dialog's screen position so it
      // can be tested against the panes' screen rectangles.
      Point dialogLocation = dialog.getLocationOnScreen();

      Point screenPoint = new Point(dialogLocation.x + mousePoint.x,
          dialogLocation.y + mousePoint.y);

      Point scLocation = getScrollComponent().getLocationOnScreen();

      Rectangle scRect = new Rectangle(scLocation.x, scLocation.y,
          getScrollComponent().getWidth(), getScrollComponent().getHeight());

      // Only in the two-pane layout: a click in one pane while the other table is editing first
      // commits that edit.
      if (secondaryScroll != null) {
        Point ssLocation = secondaryScroll.getLocationOnScreen();
        Rectangle ssRect = new Rectangle(ssLocation.x, ssLocation.y,
            secondaryScroll.getWidth(), secondaryScroll.getHeight());

        Point psLocation = primaryScroll.getLocationOnScreen();
        Rectangle psRect = new Rectangle(psLocation.x, psLocation.y,
            primaryScroll.getWidth(), primaryScroll.getHeight());

        // Klick auf die eine Tabelle, während in der anderen editiert wird
        if (((MouseEvent) event).getClickCount() > 0
            && ((ssRect.contains(screenPoint) && primaryTable.isEditing()) || (psRect
                .contains(screenPoint) && secondaryTable.isEditing()))) {

          // If the editor keeps its invalid value, consuming the click keeps the selection where
          // the edit is.
          if (stopEditing() == false) {
            mouseEvent.consume();
            return;
          }
        }
      }

      // Klick ausserhalb der Tabellen
      if (!scRect.contains(screenPoint) && component == dialog
          && mouseEvent.getClickCount() > 0) {

        Component scrollComp = SwingUtilities.getDeepestComponentAt(component,
            mouseEvent.getPoint().x, mouseEvent.getPoint().y);

        // Plain panels and non-focusable components do not end editing; stopEditing comes last in
        // the chain, so it runs only when the other tests pass.
        if (!(scrollComp instanceof JPanel)
            && scrollComp instanceof JComponent
            && ((JComponent) scrollComp).isFocusable()
            && stopEditing() == false) {
          mouseEvent.consume();
          return;
        }
      }
    }

    // Events not consumed above are handled by the base dialog.
    super.filterEvent(component, event);
  }

  /**
   * Builds the table and panel layout.
   */
  private void buildLayout() {
    // Both tables are always created, so the selection listeners and key bindings can refer to
    // either without null checks.
    secondaryTable = new EditableTable();
    primaryTable = new EditableTable();

    // Each table's selection change copies its row to the other table through syncSelection.
    secondaryTable.getSelectionModel().addListSelectionListener(
        new ListSelectionListener() {
          public void valueChanged(ListSelectionEvent e) {
            syncSelection(secondaryTable);
          }
        });

    primaryTable.getSelectionModel().addListSelectionListener(
        new ListSelectionListener() {
          public void valueChanged(ListSelectionEvent e) {
            syncSelection(primaryTable);
          }
        });

    // Installs custom key bindings on both tables before they receive data.
    installKeyBindings();

    // Content
    primaryScroll = new ScrollPane(primaryTable);
    primaryScroll.setVerticalScrollBarPolicy(22 /* ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS */);

    // An empty grid gets one row (inserted at UNSET), so the table always has a cell to select and
    // edit.
    if (tableData.getRowCount() == 0) {
      tableData.insertRow(UNSET);
    }

    // Nur den Zeilenmodus berücksichtigen
    if (model.getFixedColumnCount() > 0 && model.isColumnMode() == DISABLED) {
      primaryTable.setSplitData(tableData, model.getFixedColumnCount(),
          RowSelectionMode.SCROLLING);
    } else {
      primaryTable.setData(tableData);
    }

    // One contiguous block of rows can be selected, which moveRows needs in order to shift the
    // selection as a single range.
    primaryTable.setSelectionMode(1 /* ListSelectionModel.SINGLE_INTERVAL_SELECTION */);

    JList list = null;

    // Dynamische Höhenanpassung eine Liste, wenn keine Tabelle vorhanden
    rowHeight = primaryTable.getRowHeight();

    
    // Split row mode: the secondary table shows the fixed columns with no scroll bars of its own.
    if (model.getFixedColumnCount() > 0 && model.isColumnMode() == DISABLED) {
      secondaryTable.setSplitData(tableData, model.getFixedColumnCount(),
          RowSelectionMode.FIXED);

      secondaryScroll = new ScrollPane(secondaryTable);
      secondaryScroll.setVerticalScrollBarPolicy(21 /* ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER */);
      secondaryScroll
          .setHorizontalScrollBarPolicy(31 /* ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER */);

      secondaryTable.setRowSelectionAllowed(true);
      secondaryTable.setColumnSelectionAllowed(false);
      secondaryTable.getTableHeader().setResizingAllowed(false);

      // Same row height in both tables keeps their rows level side by side.
      secondaryTable.setRowHeight(rowHeight);

      // The secondary pane has no vertical scroll bar, so it follows the primary pane's vertical
      // position.
      primaryScroll.getVerticalScrollBar().addAdjustmentListener(
          new AdjustmentListener() {
            public void adjustmentValueChanged(AdjustmentEvent e) {
              secondaryScroll.getVerticalScrollBar().setValue(e.getValue());
            }
          });

      // When the primary's horizontal bar appears or disappears, the secondary pane's horizontal
      // bar is switched to match, so both panes lose the same height at the bottom and their rows
      // stay level.
      primaryScroll.setHorizontalScrollBar(new AutoScrollBar(
          JScrollBar.HORIZONTAL) {
        public void setVisible(boolean visible) {
          if (visible && !secondaryScroll.getHorizontalScrollBar().isVisible()) {
            secondaryScroll
                .setHorizontalScrollBarPolicy(32 /* ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS */);
            secondaryScroll.revalidate();
            secondaryScroll.repaint();

          } else if (!visible
              && secondaryScroll.getHorizontalScrollBar().isVisible()) {
            secondaryScroll
                .setHorizontalScrollBarPolicy(31 /* ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER */);
            secondaryScroll.revalidate();
            secondaryScroll.repaint();
          }

          super.setVisible(visible);
        }
      });

    } else if (model.isColumnMode()) {
      // Column mode: row labels are shown in a list, and the header data, if any, goes into the
      // secondary table.
      lookupData = model.getHeaderData();

      // Dynamische Höhenanpassung eine Liste, wenn keine Tabelle vorhanden
      list = new JList(model.getRowLabels());

      // The labels are rendered based on the primary table and the list is disabled, so they
      // cannot be selected.
      list.setCellRenderer(new RowCellRenderer(primaryTable));

      list.setEnabled(false);

      // Row height becomes the larger of the table's row height and each label's preferred height;
      // for example, a table height of 16 and labels of 18 and 20 give 20.
      for (int i = 0; i < list.getModel().getSize(); i++) {
        rowHeight = Math.max(list.getCellRenderer()
            .getListCellRendererComponent(list,
                list.getModel().getElementAt(i), i, false, false)
            .getPreferredSize().height, rowHeight);
      }

      list.setFixedCellHeight(rowHeight);

      primaryTable.setRowHeight(rowHeight);

      // The pane's preferred height fits every row exactly: row count times row height, plus
      // header and horizontal scroll bar; for example, 3 rows of 20 with a header of 22 and a bar
      // of 17 give 139.
      primaryScroll.setPreferredSize(new Dimension(primaryScroll
          .getPreferredSize().width, primaryTable.getRowCount()
          * rowHeight + primaryTable.getTableHeader().getPreferredSize().height
          + primaryScroll.getHorizontalScrollBar().getPreferredSize().height));

      if (lookupData != null) {
        // The header data sits beside the labels in a read-only, disabled secondary table.
        secondaryTable.setData(lookupData);
        secondaryScroll = new ScrollPane(secondaryTable);

        secondaryScroll.setRowHeaderView(list);

        secondaryScroll.setVerticalScrollBarPolicy(21 /* ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER */);

        // Both panes always show a horizontal bar, so their viewports have equal heights from the
        // start.
        secondaryScroll
            .setHorizontalScrollBarPolicy(32 /* ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS */);
        primaryScroll
            .setHorizontalScrollBarPolicy(32 /* ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS */);

        secondaryTable.setRowSelectionAllowed(false);
        secondaryTable.setColumnSelectionAllowed(false);
        secondaryTable.getTableHeader().setResizingAllowed(false);
        secondaryTable.setEnabled(false);

        secondaryTable.setRowHeight(rowHeight);

        // Header cells are drawn with the header's own colors, font and border, and null values
        // show as empty text.
        DefaultTableCellRenderer renderer = new DefaultTableCellRenderer() {
          public Component getTableCellRendererComponent(JTable table,
              Object value, boolean isSelected, boolean hasFocus, int row,
              int column) {

            if (table != null) {
              JTableHeader header = table.getTableHeader();
              if (header != null) {
                setForeground(header.getForeground());
                setBackground(header.getBackground());
                setFont(header.getFont());
              }
            }

            setText((value == null) ? "" : value.toString());
            setBorder(UIManager.getBorder("TableHeader.cellBorder"));
            return this;
          }
        };

        renderer.setHorizontalAlignment(SwingConstants.CENTER);

        // One shared renderer gives both headers the same look.
        primaryTable.getTableHeader().setDefaultRenderer(renderer);
        secondaryTable.getTableHeader().setDefaultRenderer(renderer);

        // As in split mode, the secondary pane follows the primary pane's vertical scrolling.
        primaryScroll.getVerticalScrollBar().addAdjustmentListener(
            new AdjustmentListener() {
              public void adjustmentValueChanged(AdjustmentEvent e) {
                secondaryScroll.getVerticalScrollBar().setValue(e.getValue());
              }
            });

        // The same horizontal bar pairing as in split mode, for the column-mode panes.
        primaryScroll.setHorizontalScrollBar(new AutoScrollBar(
            JScrollBar.HORIZONTAL) {
          public void setVisible(boolean visible) {
            if (visible
                && !secondaryScroll.getHorizontalScrollBar().isVisible()) {
              secondaryScroll
                  .setHorizontalScrollBarPolicy(32 /* ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS */);
              secondaryScroll.revalidate();
              secondaryScroll.repaint();

            } else if (!visible
                && secondaryScroll.getHorizontalScrollBar().isVisible()) {
              secondaryScroll
                  .setHorizontalScrollBarPolicy(31 /* ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER */);
              secondaryScroll.revalidate();
              secondaryScroll.repaint();
            }

            super.setVisible(visible);
          }
        });
      } else {
        // Without header data the labels become the primary pane's row header, and secondaryScroll
        // stays null.
        primaryScroll.setRowHeaderView(list);
      }
    }

    // Feste Höhe der Tabelle, falls angegeben
    if (fixedHeight != -1) {
      primaryScroll.setPreferredSize(new Dimension(primaryScroll
          .getPreferredSize().width, fixedHeight));

      primaryScroll.setSize(primaryScroll.getPreferredSize());
    }

    // Add button panel to content
    buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 5));

    // The insert button is also kept as the toolbar reference returned by getToolbar.
    buttonPanel.add(toolbar = new ToolbarButton(getInsertAction()));
    buttonPanel.add(new ToolbarButton(getDeleteAction()));
    buttonPanel.add(new ToolbarButton(getMoveUpAction()));
    // The last button added is the target of the backward focus-cycle key.
    nextFocusTarget = new ToolbarButton(getMoveDownAction());
    buttonPanel.add(nextFocusTarget);

    contentPanel.setLayout(new BorderLayout());

    // With detail forms, the table and buttons sit in the center between the optional top and
    // bottom form panels.
    if (topForm != null || bottomForm != null) {
      BasePanel detailPanel = new BasePanel(new BorderLayout());

      // The detail panel's preferred size starts from the table pane, then adds each form's height
      // and takes the widest width.
      int height = primaryScroll.getPreferredSize().height;
      int width = primaryScroll.getPreferredSize().width;

      if (topForm != null) {
        // Each form gets a fresh record in the dialog's context.
        topRecord = topForm.createRecord(null, context);

        topEditor = AppContext.getInstance().createEditor(topRecord,
            topIndex);
        // create, connect and activate run in this order; close undoes them with deactivate and
        // destruct.
        topEditor.create();
        topEditor.connect();
        topEditor.activate();

        ((ContainerPanel) topEditor).setScaleFactor(1.1);

        // topAlign is used directly as the FlowLayout alignment.
        topPanel.setLayout(new FlowLayout(topAlign, 0, 5));
        topPanel.add(topEditor.getPanel());

        height += topPanel.getPreferredSize().height;
        width = Math.max(width, topPanel.getPreferredSize().width);
        // Minimum and maximum heights are both set to the preferred height plus 10 pixels, so the
        // form panel keeps its height when the dialog is resized.
        topPanel.setMinimumSize(new Dimension(
            topPanel.getMinimumSize().width, topPanel.getPreferredSize().height + 10));
        topPanel.setMaximumSize(new Dimension(
            topPanel.getMaximumSize().width, topPanel.getPreferredSize().height + 10));
        
      }

      // Same setup as the top form, placed at the south of the detail panel.
      if (bottomForm != null) {
        bottomRecord = bottomForm.createRecord(null, context);

        bottomEditor = AppContext.getInstance().createEditor(bottomRecord,
            bottomIndex);
        bottomEditor.create();
        bottomEditor.connect();
        bottomEditor.activate();

        ((ContainerPanel) bottomEditor).setScaleFactor(1.1);

        bottomPanel.setLayout(new FlowLayout(bottomAlign, 0, 5));
        bottomPanel.add(bottomEditor.getPanel());

        height += bottomPanel.getPreferredSize().height;
        width = Math.max(width, bottomPanel.getPreferredSize().width);
        // Pins the bottom panel's height to its preferred height plus 10, like the top panel.
        bottomPanel.setMinimumSize(new Dimension(
            bottomPanel.getMinimumSize().width, bottomPanel.getPreferredSize().height + 10));
        bottomPanel.setMaximumSize(new Dimension(
            bottomPanel.getMaximumSize().width, bottomPanel.getPreferredSize().height +10));
        
      }

      detailPanel.setPreferredSize(new Dimension(width, height));

      if (topForm != null)
        detailPanel.add(topPanel, BorderLayout.NORTH);

      BasePanel tablePanel = new BasePanel(new BorderLayout());

      tablePanel.add(buttonPanel, BorderLayout.NORTH);
      // The first call to getScrollComponent is made here, after secondaryScroll has been settled.
      tablePanel.add(getScrollComponent(), BorderLayout.CENTER);

      detailPanel.add(tablePanel, BorderLayout.CENTER);

      if (bottomForm != null)
        detailPanel.add(bottomPanel, BorderLayout.SOUTH);

      contentPanel.add(detailPanel, BorderLayout.CENTER);

    } else {

      // Without detail forms, the content is just the buttons above the table panes.
      BasePanel mainPanel = new BasePanel(new BorderLayout());

      mainPanel.add(buttonPanel, BorderLayout.NORTH);
      mainPanel.add(getScrollComponent(), BorderLayout.CENTER);

      contentPanel.add(mainPanel, BorderLayout.CENTER);
    }

    // Set contentPanel
    getContentPane().add(contentPanel, BorderLayout.CENTER);

    // Add info message
    String infoMessage = model.getInfoText();

    // When the spec has info text, the standard south panel is moved to the right of a
    // left-aligned message inside a new south panel.
    if (infoMessage != null) {
      MessageLabel messageLabel = new MessageLabel(infoMessage);

      BasePanel infoPanel = new BasePanel(new FlowLayout(FlowLayout.LEFT));
      infoPanel.add(messageLabel);

      // Get standard south panel
      BasePanel southPanel = getSouthPanel();

      getContentPane().remove(southPanel);

      BasePanel helpPanel = new BasePanel(new BorderLayout());
      helpPanel.add(infoPanel, BorderLayout.CENTER);
      helpPanel.add(southPanel, BorderLayout.EAST);

      getContentPane().add(helpPanel, BorderLayout.SOUTH);
    }
  }

  /**
   * @return Returns the primary JScrollPane component.
   */
  public JComponent getScrollComponent() {
    // The choice between one pane and a two-pane panel is fixed on the first call, so it must come
    // after buildLayout has set or left out secondaryScroll.
    if (scrollComponent == null) {
      if (secondaryScroll != null) {
        scrollComponent = new BasePanel(new BorderLayout());

        // The secondary pane sits on the left, and the primary pane takes the remaining width.
        scrollComponent.add(secondaryScroll, BorderLayout.WEST);
        scrollComponent.add(primaryScroll, BorderLayout.CENTER);
      } else {
        scrollComponent = primaryScroll;
      }
    }

    return scrollComponent;
  }

  /**
   * Exposes the bottom form panel, which is empty when no bottom form is given.
   */
  public BasePanel getBottomPanel() {
    return bottomPanel;
  }
  
  /**
   * Gets or creates the action to insert a row.
   * 
   * @return The action.
   */
  private ActionButton getInsertAction() {
    // The tooltip key depends on the mode: column wording in column mode, row wording otherwise.
    if (insertAction == null) {
      String key = ((model.isColumnMode()) ? "_SpalteEinfuegenToolTip"
          : "_ZeileEinfuegenToolTip");

      insertAction = new ActionButton(new ImageIcon(ResourceCatalog.getInstance().getImage(
          "RowInsertBefore24.gif")), key) {
        public void execute(ActionEvent e) {
          insertRow();
        }
      };
    }

    return insertAction;
  }

  /**
   * Gets or creates the action to delete a row.
   * 
   * @return The action.
   */
  private ActionButton getDeleteAction() {
    // Created once, with the same mode-dependent tooltip choice as the insert action.
    if (deleteAction == null) {
      String key = ((model.isColumnMode()) ? "_SpalteLoeschenToolTip"
          : "_ZeileLoeschenToolTip");

      deleteAction = new ActionButton(new ImageIcon(ResourceCatalog.getInstance().getImage(
          "RowDelete24.gif")), key) {
        public void execute(ActionEvent e) {
          deleteRows();
        }
      };
    }

    return deleteAction;
  }

  /**
   * Gets or creates the action to move up a row.
   * 
   * @return The action.
   */
  private ActionButton getMoveUpAction() {
    // In column mode "up" moves the selected columns left.
    if (moveUpAction == null) {
      String key = ((model.isColumnMode()) ? "_SpalteLinksSchiebenToolTip"
          : "_ZeileAufwaertsSchiebenToolTip");

      moveUpAction = new ActionButton(new ImageIcon(ResourceCatalog.getInstance().getImage(
          "Up24.gif")), key) {
        public void execute(ActionEvent e) {
          moveRows(true);
        }
      };
    }

    return moveUpAction;
  }

  /**
   * Gets or creates the action to move down a row.
   * 
   * @return The action.
   */
  private ActionButton getMoveDownAction() {
    // In column mode "down" moves the selected columns right.
    if (moveDownAction == null) {
      String key = ((model.isColumnMode()) ? "_SpalteRechtsSchiebenToolTip"
          : "_ZeileAbwaertsSchiebenToolTip");

      moveDownAction = new ActionButton(new ImageIcon(ResourceCatalog.getInstance()
          .getImage("Down24.gif")), key) {
        public void execute(ActionEvent e) {
          moveRows(false);
        }
      };
    }

    return moveDownAction;
  }

  /**
   * Inserts a row into the table.
   */
  private void insertRow() {
    // Does nothing if the current edit cannot be committed.
    if (stopEditing()) {
      int insertRow = primaryTable.getSelectedRow();
      int insertColumn = primaryTable.getSelectedColumn();

      // In column mode the selected column index goes to the grid's insertRow; in row mode the
      // selected row index is used.
      if (model.isColumnMode()) {
        tableData.insertRow(insertColumn);
      } else {
        tableData.insertRow(insertRow);
      }

      // The same cell coordinates are selected again and opened for editing.
      primaryTable.changeSelection(insertRow, insertColumn, false, false);

      primaryTable.editSelectedCell();

      // Update dirty
      AppContext.getInstance().getActiveDocument().setDirty(true);

      // The owner is refreshed so its view of the grid reflects the new row.
      if (owner != null) {
        owner.refresh();
      }
    }
  }

  /**
   * Inserts a row at the selected position without marking the document dirty.
   */
  protected void clearCurrentRow() {
    // Uses the selected row index, which is UNSET (-1) after clearSelection, as focusLastRow
    // relies on.
    if (stopEditing()) {
      tableData.insertRow(primaryTable.getSelectedRow());

      primaryTable.changeSelection(primaryTable.getSelectedRow(), primaryTable
          .getSelectedColumn(), false, false);

      if (owner != null) {
        owner.refresh();
      }
    }
  }

  /**
   * Deletes one or more rows from the table.
   */
  private void deleteRows() {
    // In column mode the selected columns are the ones deleted.
    int[] selectedRows = null;

    if (model.isColumnMode()) {
      selectedRows = primaryTable.getSelectedColumns();
    } else {
      selectedRows = primaryTable.getSelectedRows();
    }

    // The lead cell is remembered so the selection can be restored and clamped after deletion.
    int selectedRow = primaryTable.getSelectedRow();
    int selectedColumn = primaryTable.getSelectedColumn();

    if (selectedRows.length > 0) {
      // Confirm deletion
      int result = DialogHelper.showConfirm("_ProgramName",
          (selectedRows.length > 1) ? "_ConfirmRowsDelete" : "_ConfirmRowDelete",
          3, 0);

      // Only the answer 0 from the confirmation, together with a successful stopEditing, removes
      // anything.
      if (result == 0 && stopEditing()) {
        // Removal runs from the last index to the first so earlier indexes stay valid; for
        // example, {1, 3} removes 3 and then 1.
        for (int i = selectedRows.length - 1; i >= 0; i--) {
          tableData.removeRow(selectedRows[i]);
        }

        // Update dirty
        AppContext.getInstance().getActiveDocument().setDirty(true);
      }

      // The owner is notified and the selection restored whether or not rows were removed.
      if (owner != null) {
        owner.gridChanged(tableData);
      }

      // A lead index past the end moves to the new last one; for example, with 5 rows and row 4
      // selected, deleting one row leaves 4 rows and selects row 3.
      if (model.isColumnMode())  {
        if (primaryTable.getColumnCount() < selectedColumn + 1) {
          selectedColumn = primaryTable.getColumnCount() - 1;
        }
      } else {
        if (primaryTable.getRowCount() < selectedRow + 1) {
          selectedRow = primaryTable.getRowCount() - 1;
        }
      }

      primaryTable.changeSelection(selectedRow, selectedColumn, false, false);
      primaryTable.editSelectedCell();
    }
  }

  /**
   * Moves selected rows up or down.
   * 
   * @param up
   *          <code>true</code> if move direction is up.
   */
  private void moveRows(boolean up) {
    // As in deleteRows, column mode works on selected columns.
    int[] selectedRows = null;

    if (model.isColumnMode()) {
      selectedRows = primaryTable.getSelectedColumns();
    } else {
      selectedRows = primaryTable.getSelectedRows();
    }

    int selectedRow = primaryTable.getSelectedRow();
    int selectedColumn = primaryTable.getSelectedColumn();

    // stopEditing runs first, so a refused edit blocks the move even with a selection.
    boolean movePossible = stopEditing() == true && selectedRows.length > 0;

    // Gibt es eine Zelle auf die verschoben werden kann?
    if (movePossible) {
      // The block can move only if a free index lies beyond its edge; in column mode the bound is
      // still the grid's row count.
      if (up) {
        movePossible &= selectedRows[0] > 0;
      } else {
        movePossible &= selectedRows[selectedRows.length - 1] < tableData
            .getRowCount() - 1;
      }
    }

    if (movePossible == true) {
      // The selection moves one step first, so it stays on the moved block; for example, rows {2,
      // 3} moved up select 1..2 and call moveRows(2, 3, 1).
      int rowIncrement = (up) ? -1 : 1;

      if (model.isColumnMode()) {
        primaryTable.getColumnModel().getSelectionModel()
            .setSelectionInterval(selectedRows[0] + rowIncrement,
                selectedRows[selectedRows.length - 1] + rowIncrement);
      } else {
        primaryTable.getSelectionModel().setSelectionInterval(
            selectedRows[0] + rowIncrement,
            selectedRows[selectedRows.length - 1] + rowIncrement);
      }

      // Nun auf den DataRows shiften
      tableData.moveRows(selectedRows[0], selectedRows[selectedRows.length - 1],
          selectedRows[0] + rowIncrement);

      if (owner != null) {
        owner.refresh();
      }

      // Update dirty
      AppContext.getInstance().getActiveDocument().setDirty(true);

      // In column mode the lead cell and the column selection are set again after the move.
      if (model.isColumnMode()) {
        primaryTable.changeSelection(selectedRow, selectedColumn
            + rowIncrement, false, false);

        primaryTable.getColumnModel().getSelectionModel()
            .setSelectionInterval(selectedRows[0] + rowIncrement,
                selectedRows[selectedRows.length - 1] + rowIncrement);
      }

      // Reopens the editor on the moved lead cell.
      primaryTable.editSelectedCell();
    }
  }

  /**
   * Remove rows that are unmodified and do not have input values.
   */
  private void trimRows() {
    // Removes trailing empty rows down to the grid's minimum count and stops at the first
    // non-empty row from the bottom; for example, 5 rows with rows 3 and 4 empty and a minimum of
    // 1 leave 3 rows.
    if (stopEditing()) {
      while (tableData.getRowCount() > tableData.getMinimumRowCount()) {
        DataRow row = tableData.getRowAt(tableData.getRowCount() - 1);

        if (!row.isEmpty())
          break;
        else {
          tableData.removeRow(tableData.getRowCount() - 1);

          // The owner is told about each removed row.
          if (owner != null) {
            owner.gridChanged(tableData);
          }
        }
      }
    }
  }

  /**
   * Setzt den Fokus auf die angegebene Zelle.
   * 
   * @param x
   *          Spalte
   * @param y
   *          Zeile
   */
  private void focusCell(int x, int y) {
    // Asks for keyboard focus in the window before selecting the cell.
    primaryTable.requestFocusInWindow();

    // An unset column means the first column.
    if (x == UNSET) {
      x = 0;
    }

    // Column mode ignores x and y and always edits cell (0, 0).
    if (model.isColumnMode()) {
      primaryTable.changeSelection(0, 0, false, false);
      primaryTable.editSelectedCell();

      // Focus and text selection are deferred to the event queue, after the editor has been
      // opened.
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          primaryTable.getEditorComponent().requestFocus();

          final Component component = primaryTable.getEditorComponent();

          selectEditorText(component);
        }
      });

    } else if (y == UNSET) {

      // y UNSET: the first empty row is edited; x counts columns across both tables.
      int lastRow = 0;

      // Erste leere Zeile fokussieren
      for (int i = 0; i < tableData.getRowCount(); i++) {
        DataRow row = tableData.getRowAt(i);

        boolean isIterating = row.isEmpty();

        if (isIterating) {
          lastRow = i;

          // With fixed columns, x past the fixed part is shifted into the primary table; for
          // example, 2 fixed columns and x = 3 give primary column 1.
          if (model.getFixedColumnCount() > 0) {
            if (x >= model.getFixedColumnCount()) {
              primaryTable.changeSelection(lastRow, x - model.getFixedColumnCount(), false, false);
              primaryTable.editSelectedCell();

              SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                  primaryTable.getEditorComponent().requestFocus();

                  final Component component = primaryTable
                      .getEditorComponent();

                  selectEditorText(component);
                }
              });
            } else {
              // x within the fixed part stays as the secondary table's column index.
              secondaryTable.changeSelection(lastRow, x, false, false);
              secondaryTable.editSelectedCell();

              SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                  secondaryTable.getEditorComponent().requestFocus();

                  final Component component = secondaryTable
                      .getEditorComponent();

                  selectEditorText(component);
                }
              });
            }

          } else {
            primaryTable.changeSelection(lastRow, x, false, false);
            primaryTable.editSelectedCell();

            SwingUtilities.invokeLater(new Runnable() {
              public void run() {
                primaryTable.getEditorComponent().requestFocus();

                final Component component = primaryTable.getEditorComponent();

                selectEditorText(component);
              }
            });
          }

          // Only the first empty row is used.
          return;
        }
      }

      // No empty row exists, so one is added and its cell is opened.
      focusLastRow(x);

    } else {
      // x counts across both tables, as above
      final EditableTable table = (x < model.getFixedColumnCount()) ? secondaryTable : primaryTable;
      table.changeSelection(y, (table == primaryTable) ? x - model.getFixedColumnCount() : x, false, false);
      table.editSelectedCell();

      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          table.getEditorComponent().requestFocus();

          final Component component = table.getEditorComponent();

          selectEditorText(component);
        }
      });
    }
  }

  /**
   * This adds a new row at the current selection and opens column x of the last row. The fixed
   * part is used when x lies in it, otherwise x is shifted into the primary table, so navigation
   * past the end always creates room to type. The selection is cleared first, so the insert
   * position is the one for no selection.
   */
  private void focusLastRow(int x) {
    if (x == UNSET) {
      x = 0;
    }

    // Clearing the selection makes clearCurrentRow insert at index UNSET.
    primaryTable.clearSelection();
    clearCurrentRow();

    final EditableTable table;

    // Only row mode splits columns; in column mode x is used unchanged in the primary table.
    if (model.isColumnMode() == DISABLED && model.getFixedColumnCount() > 0
        && x < model.getFixedColumnCount()) {
      table = secondaryTable;
    } else {
      table = primaryTable;
      if (model.isColumnMode() == DISABLED) {
        x -= model.getFixedColumnCount();
      }
    }

    // The last row after the insert is the one that gets edited.
    table.changeSelection(tableData.getRowCount() - 1, x, false, false);
    table.editSelectedCell();

    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        table.getEditorComponent().requestFocus();
      }
    });
  }

  /**
   * Builds new maps holding each binding of the defaults and sharing their parents, so later
   * changes leave the default maps intact for restoreKeyBindings.
   */
  private void copyInputMaps() {
    primaryInputMap = new InputMap();
    primaryInputMap.setParent(primaryDefaultInputMap.getParent());

    KeyStroke[] allKeys = primaryDefaultInputMap.allKeys();

    for (int i = 0; i < allKeys.length; i++) {
      primaryInputMap.put(allKeys[i], primaryDefaultInputMap
          .get(allKeys[i]));
    }

    secondaryInputMap = new InputMap();
    secondaryInputMap.setParent(secondaryDefaultInputMap.getParent());

    allKeys = secondaryDefaultInputMap.allKeys();

    for (int i = 0; i < allKeys.length; i++) {
      secondaryInputMap.put(allKeys[i], secondaryDefaultInputMap
          .get(allKeys[i]));
    }

    primaryActionMap = new ActionMap();
    primaryActionMap.setParent(primaryDefaultActionMap.getParent());

    Object[] allKeyObjects = primaryDefaultActionMap.allKeys();

    for (int i = 0; i < allKeyObjects.length; i++) {
      primaryActionMap.put(allKeyObjects[i], primaryDefaultActionMap
          .get(allKeyObjects[i]));
    }

    secondaryActionMap = new ActionMap();
    secondaryActionMap.setParent(secondaryDefaultActionMap.getParent());

    allKeyObjects = secondaryDefaultActionMap.allKeys();

    for (int i = 0; i < allKeyObjects.length; i++) {
      secondaryActionMap.put(allKeyObjects[i], secondaryDefaultActionMap
          .get(allKeyObjects[i]));
    }
  }

  /**
   * Replaces each table's UI maps with edited copies: Ctrl+Tab and Ctrl+Shift+Tab leave the table,
   * and Enter and arrow navigation are wrapped so they can cross between the two tables and reopen
   * editors.
   */
  private void installKeyBindings() {
    // The original UI maps are saved before the copies are made and installed.
    primaryDefaultInputMap = SwingUtilities.getUIInputMap(primaryTable,
        JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    primaryDefaultActionMap = primaryTable.getActionMap();

    secondaryDefaultInputMap = SwingUtilities.getUIInputMap(secondaryTable,
        JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    secondaryDefaultActionMap = secondaryTable.getActionMap();

    // The copies must exist before the bindings below are added to them.
    copyInputMaps();

    // Ctrl+Tab and Ctrl+Shift+Tab are the keys that move focus out of either table.
    primaryInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, InputEvent.CTRL_MASK),
        "focusCycleForward");
    primaryInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB,
        InputEvent.CTRL_MASK | InputEvent.SHIFT_MASK), "focusCycleBackward");
    
    secondaryInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, InputEvent.CTRL_MASK),
        "focusCycleForward");
    secondaryInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB,
        InputEvent.CTRL_MASK | InputEvent.SHIFT_MASK), "focusCycleBackward");

    primaryActionMap.put("focusCycleForward", new FocusCycleAction(true));
    primaryActionMap.put("focusCycleBackward", new FocusCycleAction(false));
    
    secondaryActionMap.put("focusCycleForward", new FocusCycleAction(true));
    secondaryActionMap.put("focusCycleBackward", new FocusCycleAction(false));

    // Re-assign ENTER key to select the next cell
    primaryInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),
        "selectNextColumnCell");

    secondaryInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),
    "selectNextColumnCell");

    
    // Each wrapper holds the action it replaces and delegates to it for moves that stay within one
    // table.
    Action delegate = primaryActionMap.get("selectNextColumnCell");
    NextCellAction action = new NextCellAction(primaryTable, delegate);
    primaryActionMap.put("selectNextColumnCell", action);

    delegate = secondaryActionMap.get("selectNextColumnCell");
    action = new NextCellAction(secondaryTable, delegate);
    secondaryActionMap.put("selectNextColumnCell", action);

    // Previous-column actions are created with upward false, so they can cross back into the other
    // table.
    delegate = primaryActionMap.get("selectPreviousColumnCell");
    CellNavigationAction action2 = new CellNavigationAction(primaryTable,
        delegate, false);

    primaryActionMap.put("selectPreviousColumnCell", action2);

    delegate = secondaryActionMap.get("selectPreviousColumnCell");
    action2 = new CellNavigationAction(secondaryTable, delegate, false);

    secondaryActionMap.put("selectPreviousColumnCell", action2);

    // Row movements are created with upward true, which means they only delegate and reopen the
    // editor.
    delegate = primaryActionMap.get("selectPreviousRow");
    CellNavigationAction action3 = new CellNavigationAction(primaryTable,
        delegate, true);
    primaryActionMap.put("selectPreviousRow", action3);

    delegate = secondaryActionMap.get("selectPreviousRow");
    action3 = new CellNavigationAction(secondaryTable, delegate, true);
    secondaryActionMap.put("selectPreviousRow", action3);

    delegate = primaryActionMap.get("selectNextRow");
    CellNavigationAction action4 = new CellNavigationAction(primaryTable,
        delegate, true);
    primaryActionMap.put("selectNextRow", action4);

    delegate = secondaryActionMap.get("selectNextRow");
    action4 = new CellNavigationAction(secondaryTable,
    delegate, true);
    secondaryActionMap.put("selectNextRow", action4);

    delegate = primaryActionMap.get("selectFirstRow");
    CellNavigationAction action5 = new CellNavigationAction(primaryTable,
        delegate, true);
    primaryActionMap.put("selectFirstRow", action5);

    delegate = secondaryActionMap.get("selectFirstRow");
    action5 = new CellNavigationAction(secondaryTable,
    delegate, true);
    secondaryActionMap.put("selectFirstRow", action5);

    delegate = primaryActionMap.get("selectLastRow");
    CellNavigationAction action6 = new CellNavigationAction(primaryTable,
        delegate, true);
    primaryActionMap.put("selectLastRow", action6);

    delegate = secondaryActionMap.get("selectLastRow");
    action6 = new CellNavigationAction(secondaryTable,
    delegate, true);
    secondaryActionMap.put("selectLastRow", action6);

    // The copies replace the UI maps, so the tables use the edited bindings.
    SwingUtilities.replaceUIInputMap(primaryTable,
        JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, primaryInputMap);

    SwingUtilities.replaceUIActionMap(primaryTable, primaryActionMap);

    SwingUtilities.replaceUIInputMap(secondaryTable,
        JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, secondaryInputMap);

    SwingUtilities.replaceUIActionMap(secondaryTable, secondaryActionMap);

    // Clear focus keys
    java.util.Set<KeyStroke> forwardFocusKeys = null;
    forwardFocusKeys = new HashSet<KeyStroke>();

    primaryTable.setFocusTraversalKeys(0
        /*KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS*/, forwardFocusKeys);
    
    forwardFocusKeys = new HashSet<KeyStroke>();

    secondaryTable.setFocusTraversalKeys(0
        /*KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS*/, forwardFocusKeys);
    
    
    java.util.Set<KeyStroke> backwardFocusKeys = new HashSet<KeyStroke>();

    primaryTable.setFocusTraversalKeys(1
        /*KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS*/, backwardFocusKeys);

    backwardFocusKeys = new HashSet<KeyStroke>();

    secondaryTable.setFocusTraversalKeys(1
        /*KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS*/, backwardFocusKeys);

  }

  /**
   * Reinstalls the saved maps; called from destruct.
   */
  private void restoreKeyBindings() {
    SwingUtilities.replaceUIInputMap(primaryTable,
        JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, primaryDefaultInputMap);

    SwingUtilities.replaceUIActionMap(primaryTable, primaryDefaultActionMap);

    SwingUtilities.replaceUIInputMap(secondaryTable,
        JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, secondaryDefaultInputMap);

    SwingUtilities.replaceUIActionMap(secondaryTable,
        secondaryDefaultActionMap);

  }

  /**
   * Stops editing of the table.
   * 
   * @return True, if no editing is active or if editing was stopped.
   */
  private boolean stopEditing() {
    // The primary table is stopped first; the secondary table is tried only if that succeeds, so a
    // refusal leaves the secondary edit open.
    boolean success = true;

    if (primaryTable.isEditing()) {
      success = primaryTable.getCellEditor().stopCellEditing();
    }

    if (success && secondaryTable.isEditing()) {
      success = secondaryTable.getCellEditor().stopCellEditing();
    }

    return success;
  }

  /**
   * Discards pending edits in both tables without committing them.
   */
  private void cancelEditing() {
    if (primaryTable.isEditing()) {
      primaryTable.getCellEditor().cancelCellEditing();
    }

    if (secondaryTable.isEditing()) {
      secondaryTable.getCellEditor().cancelCellEditing();
    }
  }

  @Override
  public boolean onOk() {
    return true;
  }

  public boolean onHelp() {
    // Any pending cell edit is discarded before the help is shown.
    cancelEditing();
    
    // The request starts with the spec's help id and then adds the dialog name, the owner's frame
    // and container name, and the frame name, each only when non-null.
    HelpRequest helpRequest = new HelpRequest(model.getHelpId());

    // Dialogname
    String dialogName = model.getDialogName();

    if (dialogName != null) {
      helpRequest.add(dialogName);
    }

    // Adding an empty string turns both names into one string, so this value is only null when
    // there is no owner. A null part shows up as the text "null".
    String fullDialogName = (owner == null) ? null : owner.getForm().getFrame().getFrameName()
        + "" + owner.getContainerName();

    if (fullDialogName != null) {
      helpRequest.add(fullDialogName);
    }

    // Frame
    String frameName = (owner == null) ? null : owner.getForm().getFrame().getFrameName();

    if (frameName != null) {
      helpRequest.add(frameName);
    }

    AppContext.getInstance().showHelp(helpRequest);

    return true;
  }

  @Override
  public void close() {
    if (stopEditing()) {
      // Trailing empty rows are removed before the dialog goes away.
      trimRows();

      // Formulare freigeben
      if (topForm != null) {
        // The editor is deactivated and destroyed before its record is released to the repository.
        topEditor.deactivate();
        
        topEditor.destruct();
        topEditor = null;
        
        AppContext.getInstance().getRepository().releaseRecord(topRecord);
        topRecord = null;
        topForm = null;
      }

      if (bottomForm != null) {
        bottomEditor.deactivate();
        
        bottomEditor.destruct();
        bottomEditor = null;

        AppContext.getInstance().getRepository().releaseRecord(bottomRecord);
        bottomRecord = null;
        bottomForm = null;
      }
      
      // Re-enables the guard turned off by the Dialog-owned constructor.
      DialogGuard.setEnabled(!DISABLED);
      
      super.close();
    }
  }

  /**
   * Row index in the primary table, -1 when nothing is selected.
   */
  public int getSelectedRow() {
    return primaryTable.getSelectedRow();
  }

  public EditableTable getPrimaryTable() {
    return primaryTable;
  }

  public ToolbarButton getToolbar() {
    return toolbar;
  }

  public void setToolbar(ToolbarButton toolbar) {
    this.toolbar = toolbar;
  }

  /**
   * Selects a certain cell.
   * 
   * @param row
   *          The row to select.
   * @param column
   *          The column to select.
   */
  public void selectCell(int row, int column) {
    // row and column are primary-table coordinates; nothing happens if the current edit cannot be
    // committed.
    if (stopEditing()) {
      primaryTable.changeSelection(row, column, false, false);

      primaryTable.editSelectedCell();

      // Focus is requested later, once the editor opened above exists.
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          primaryTable.getEditorComponent().requestFocus();
        }
      });
    }
  }

  @Override
  public void destruct() {
    // Bindings are restored before the tables are destroyed, while the tables still exist.
    restoreKeyBindings();

    secondaryTable.destruct();
    primaryTable.destruct();

    super.destruct();
  }

  /**
   * Selects the whole text of a cell editor, unwrapping an EditorWrapper, a WrappedComponent and
   * an editable combo box's editor to reach the text component.
   */
  private void selectEditorText(Component component) {
    // Is EditorWrapper
    if (component instanceof EditorWrapper) {
      component = ((EditorWrapper) component).getEditor();
    }

    // Full selection
    Component editor = component;

    // The dirty flag of the outer component is saved first and restored afterwards, so re-setting
    // the same text leaves it as it was.
    boolean edited = false;

    // Is WrappedComponent
    if (editor instanceof WrappedComponent) {
      editor = ((WrappedComponent) editor).getWrappedComponent();
    }

    if (editor instanceof JComboBox && ((JComboBox) editor).isEditable()) {
      editor = ((JComboBox) editor).getEditor().getEditorComponent();
    }

    if (editor instanceof JTextComponent) {
      if (component instanceof Dirtyable) {
        edited = ((Dirtyable) component).isDirty();
      }

      ((JTextComponent) editor).setText(((JTextComponent) editor).getText());
      ((JTextComponent) editor).selectAll();

      if (component instanceof Dirtyable) {
        ((Dirtyable) component).setDirty(edited);
      }
    }
  }

  /**
   * Copies the row selected in the table that changed to the other table, passing column -1 as the
   * column index.
   */
  private void syncSelection(EditableTable table) {
    if (model.isColumnMode() || model.getFixedColumnCount() > 0) {
      // Labels selektieren
      int secondaryRow = secondaryTable.getSelectedRow();
      int primaryRow = primaryTable.getSelectedRow();

      // Compares the rows first: the call on the other table fires its listener, which finds equal
      // rows and stops, so the two tables do not keep updating each other.
      if (secondaryRow != primaryRow) {
        if (table == primaryTable && primaryRow > -1) {
          secondaryTable.changeSelection(primaryRow, -1, false, false);
        } else if (table == secondaryTable && secondaryRow > -1) {
          primaryTable.changeSelection(secondaryRow, -1, false, false);
        }
      }
    }
  }

  /**
   * Handles Ctrl+Tab (forward) and Ctrl+Shift+Tab (backward), leaving the tables only if the
   * current edit can be committed.
   */
  private class FocusCycleAction extends AbstractAction {
    boolean forward = false;
    
    public FocusCycleAction(boolean forward) {
      this.forward = forward;
    }

    public void actionPerformed(ActionEvent event) {
      // Forward goes to the dialog's default focus component, backward to the move-down button.
      if (this.forward) {
        if (stopEditing()) {
          previousFocusTarget.requestFocus();
        }

      } else {
        if (stopEditing()) {
          nextFocusTarget.requestFocus();
        }
      }
    }
  }

  
  /**
   * Enter handler: wraps the table's next-cell action and moves between the fixed and scrolling
   * parts, or appends a row past the last cell.
   */
  private class NextCellAction extends AbstractAction {
    private Action delegate;

    private EditableTable table;

    public NextCellAction(EditableTable table, Action delegate) {
      this.table = table;
      this.delegate = delegate;
    }

    public void actionPerformed(final ActionEvent event) {
      // Without a delegate the key does nothing.
      if (delegate != null) {
        // Letzte Spalte der Haupttabelle im Zeilenmodus
        if (table == primaryTable
            && model.isColumnMode() == DISABLED
            && table.getSelectedColumn() == table.getColumnCount() - 1) {

          // Letzte Spalte, letzte Zeile
          if (table.getSelectedRow() == table.getRowCount() - 1) {
            // focusLastRow(0) opens column 0, which lies in the secondary table when fixed columns
            // exist.
            focusLastRow(0);
            return;
          } // Innenliegende Zeile mit fixierten Spalten
          else if (model.getFixedColumnCount() > 0) {

            // Go to first cell of the next row in the secondary table
            if (stopEditing()) {
              // Deferred so the committed edit is processed before the selection moves.
              SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                  secondaryTable.changeSelection(
                      secondaryTable.getSelectedRow() + 1, 0, false, false);
                  secondaryTable.editSelectedCell();

                  Component component = primaryTable
                      .getEditorComponent();

                  selectEditorText(component);
                }
              });
            }

            return;
          }
        } else if (model.getFixedColumnCount() > 0
            && table == secondaryTable
            && secondaryTable.getSelectedColumn() == secondaryTable
                .getColumnCount() - 1) {

          if (stopEditing()) {
            SwingUtilities.invokeLater(new Runnable() {
              public void run() {
                primaryTable.changeSelection(primaryTable
                    .getSelectedRow(), 0, false, false);
                primaryTable.editSelectedCell();

                Component component = primaryTable.getEditorComponent();
                selectEditorText(component);
              }
            });
          }

          return;
        }

        // Führe Delegat aus
        SwingUtilities.invokeLater(new Runnable() {
          public void run() {
            table.clearSelection();

            delegate.actionPerformed(event);

            table.editSelectedCell();

            Component component = table.getEditorComponent();
            selectEditorText(component);
          }
        });
      }
    }
  }

  /**
   * Wraps previous-column and row navigation; only previous-column moves (upward false) with fixed
   * columns cross between the tables.
   */
  private class CellNavigationAction extends AbstractAction {
    private Action delegate;

    private EditableTable table;

    private boolean upward;

    public CellNavigationAction(EditableTable table, Action delegate,
        boolean upward) {
      this.table = table;
      this.delegate = delegate;
      this.upward = upward;
    }

    public void actionPerformed(ActionEvent event) {
      if (delegate != null) {
        if (upward == false && model.getFixedColumnCount() > 0) {

          // Going left from the first primary column opens the last fixed column of the same row.
          if (table == primaryTable && table.getSelectedColumn() == 0) {
            if (stopEditing()) {
              SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                  secondaryTable.changeSelection(secondaryTable
                      .getSelectedRow(), model.getFixedColumnCount() - 1, false, false);
                  secondaryTable.editSelectedCell();

                  Component component = secondaryTable
                      .getEditorComponent();
                  selectEditorText(component);
                }
              });
            }

            return;

          } else if (table == secondaryTable && table.getSelectedColumn() == 0) {
            if (stopEditing()) {
              int previous = primaryTable.getSelectedRow() - 1;
              final int row = (previous < 0) ? primaryTable.getRowCount() - 1
                  : previous;

              SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                  primaryTable.changeSelection(row, primaryTable
                      .getColumnCount() - 1, false, false);
                  primaryTable.editSelectedCell();

                  Component component = secondaryTable
                      .getEditorComponent();
                  selectEditorText(component);
                }
              });
            }

            return;
          }
        }

        // Other moves are left to the delegate, after which the editor is reopened with its text
        // selected.
        SwingUtilities.invokeLater(new Runnable() {
          public void run() {
            table.clearSelection();

            delegate.actionPerformed(event);

            table.editSelectedCell();

            Component component = table.getEditorComponent();
            selectEditorText(component);
          }
        });
      }
    }
  }
}
