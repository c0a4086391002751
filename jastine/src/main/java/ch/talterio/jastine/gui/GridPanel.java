/*
 * Builds an editable grid page over a ComponentBuilder model: a main scrolling table, plus a table
 * beside it for fixed columns (fixed count above zero, not transposed) or, for transposed formats,
 * a header-styled template table with a list of row headers. setModel must be called before
 * initGroups, which reads the ColumnFormat and builds the tables, key bindings and scroll panes.
 * Listeners mirror the row selection and vertical scrolling of one table onto the other.
 * Replacement key actions move editing across the border between the fixed and main tables and
 * restart editing with the text selected. Structural edits stop editing first, change the model,
 * notify the ChangeNotifier and mark the tax model dirty; destruct restores the original key maps.
 */
package ch.talterio.jastine.gui;

import ch.talterio.jastine.TaxManager;
import ch.talterio.jastine.model.ColumnFormat;
import ch.talterio.jastine.model.ColumnKind;
import ch.talterio.jastine.model.ComponentBuilder;
import ch.talterio.jfw.Dialogs;
import ch.talterio.jfw.gui.ContainerPanel;
import ch.talterio.jfw.gui.DirtyComponent;
import ch.talterio.jfw.swing.EditorHolder;
import ch.talterio.jfw.ui.EditorWrapper;
import ch.talterio.jfw.ui.HorizontalScrollBar;
import ch.talterio.jfw.swing.ScrollPane;
import ch.talterio.jfw.util.StringUtils;

import java.awt.AWTKeyStroke;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.KeyEvent;
import java.util.HashSet;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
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

public class GridPanel extends VisualFormPage {


    static private final boolean verboseLogging = false;
    static private final boolean strictMode = true;

    static public final int NO_SELECTION = -1;

    /**
     * Template builder taken from the format in transposed mode; when non-null it is shown,
     * read-only, in fixedTable beside the main table.
     */
    private ComponentBuilder rowHeaderModel;
    /**
     * Rows being edited; must be set before initGroups, because buildTables reads its row count
     * and uses it to look up the format.
     */
    private ComponentBuilder model;
    /**
     * Receives modelChanged after each structural edit; while null, those notifications are
     * skipped.
     */
    private ChangeNotifier changeListener;
    /**
     * Both tables are always constructed in buildTables, even when fixedTable is never shown, so
     * stopEditing, cancelEditing, syncSelection and destruct can use fixedTable without null
     * checks.
     */
    private TableComponent fixedTable = null;
    private TableComponent mainTable = null;
    /**
     * Stays null unless a fixed-column table or a template table is shown; getContentComponent
     * chooses its layout from this.
     */
    private ScrollPane fixedScrollPane;
    private ScrollPane mainScrollPane;

    /**
     * Built once, on the first call to getContentComponent, and reused afterwards.
     */
    private JComponent content;

    private EditorHolder editorHolderA = null;
    private EditorHolder editorHolderB = null;
    private EditorHolder editorHolderC = null;
    private EditorHolder editorHolderD = null;

    /**
     * Working copies of the tables' UI key and action maps; the four base maps below hold the
     * originals, which uninstallKeyBindings puts back.
     */
    private InputMap mainInputMap;
    private ActionMap mainActionMap;
    private InputMap fixedInputMap;
    private ActionMap fixedActionMap;
    private InputMap mainBaseInputMap;
    private ActionMap mainBaseActionMap;
    private InputMap fixedBaseInputMap;
    private ActionMap fixedBaseActionMap;
    /**
     * Loaded in initGroups; every later decision between the fixed, transposed and plain layouts
     * reads it.
     */
    private ColumnFormat format;
    /**
     * Row height shared by both tables so their rows line up; in transposed mode it is raised to
     * fit the tallest row header.
     */
    private int rowHeight;

    /**
     * A value of -1 means no saved cell; focusDefault hands these values to focusCell.
     */
    private int savedColumn = -1;
    private int savedRow = -1;


    /**
     * Turns StringUtils off for the page's lifetime; destruct turns it on again, so the two calls
     * must stay paired.
     */
    public GridPanel() {
        super(null, new Integer(1));
        setLayout(new BorderLayout());

        StringUtils.setEnabled(false);
    }


    /**
     * Only stores the model; nothing is built until initGroups runs.
     */
    public void setModel(ComponentBuilder model) {
        this.model = model;
    }

    @Override
    public void onShow() {
    }

    @Override
    public void initGroups() {
        // The format must be known before buildTables, because it decides which tables and panes
        // are created.
        format = TaxManager.getInstance().getTaxModelData().getColumnFormat(model);
        buildTables();
    }


    /**
     * Creates both tables, wires selection syncing and key bindings, binds the model, then adds
     * the fixed-column, transposed or plain scroll-pane setup to this panel.
     */
    private void buildTables() {
        fixedTable = new TableComponent();
        mainTable = new TableComponent();
        // Each table reports its own selection changes so syncSelection knows which side moved and
        // copies that row to the other.
        fixedTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent event) {
                syncSelection(fixedTable);
            }
        });
        mainTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent event) {
                syncSelection(mainTable);
            }
        });

        // Runs after both tables exist, because it reads and replaces their UI input and action
        // maps.
        installKeyBindings();

        mainScrollPane = new ScrollPane(mainTable);
        mainScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);


        // An empty model gets one inserted row before binding, so there is always a cell that
        // focusCell can start editing.
        if (model.getRowCount() == 0) {
            model.insertRow(-1);
        }


        // The same model is bound to both tables and split at the fixed count: with a count of 2,
        // the main table gets the SCROLLING range and fixedTable the FIXED range. Transposed
        // formats always bind the whole model to the main table.
        if (format.getFixedColumnCount() > 0 && !format.isTransposed()) {
            mainTable.setModelRange(model, format.getFixedColumnCount(), ColumnKind.SCROLLING);
        } else {
            mainTable.setModelData(model);
        }

        // A single interval keeps the selected indices contiguous; moveSelectedRows relies on this
        // because it uses only the first and last selected index.
        mainTable.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);


        Object mainScrollBar = null;
        // The main table's height is read first and then copied to the fixed table, so both tables
        // use the same pixel height per row.
        rowHeight = mainTable.getRowHeight();

        if (format.getFixedColumnCount() > 0 && !format.isTransposed()) {
            fixedTable.setModelRange(model, format.getFixedColumnCount(), ColumnKind.FIXED);
            fixedScrollPane = new ScrollPane(fixedTable);
            // The fixed pane has no scroll bars of its own; it follows the main pane through the
            // adjustment listener below.
            fixedScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
            fixedScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
            // Only whole rows can be selected here, matching the row index that syncSelection
            // copies between the tables.
            fixedTable.setRowSelectionAllowed(true);
            fixedTable.setColumnSelectionAllowed(false);
            fixedTable.getTableHeader().setResizingAllowed(false);
            fixedTable.setRowHeight(rowHeight);


            // keep the fixed columns scrolled in step with the main table
            mainScrollPane.getVerticalScrollBar().addAdjustmentListener(new AdjustmentListener() {
                public void adjustmentValueChanged(AdjustmentEvent event) {
                    // Copying the raw scroll value works because both tables have the same row
                    // height and the same rows.
                    fixedScrollPane.getVerticalScrollBar().setValue(event.getValue());
                }
            });

            // mirror the main horizontal scroll bar's visibility on the fixed pane so both rows stay aligned
            mainScrollPane.setHorizontalScrollBar(new HorizontalScrollBar(HorizontalScrollBar.HORIZONTAL) {
                public void setVisible(boolean visible) {

                    if (visible && !fixedScrollPane.getHorizontalScrollBar().isVisible()) {
                        fixedScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
                        fixedScrollPane.revalidate();
                        fixedScrollPane.repaint();
                    } else if (!visible && fixedScrollPane.getHorizontalScrollBar().isVisible()) {
                        fixedScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
                        fixedScrollPane.revalidate();
                        fixedScrollPane.repaint();
                    }
                    super.setVisible(visible);
                }
            });

        } else if (format.isTransposed()) {


            // May be null; the branch below then places the row headers directly on the main pane.
            rowHeaderModel = format.getTemplate();


            // Disabled so that header entries cannot be selected or focused.
            JList list = new JList(format.getRowHeaders());
            list.setCellRenderer(new RowHeaderRenderer(mainTable));
            list.setEnabled(false);
            // Measures each header with its renderer and keeps the tallest height. Example: a
            // table height of 16 and headers measuring 16 and 34 give 34, which is then applied to
            // the list and both tables.
            for (int r = 0; r < list.getModel().getSize(); r++) {
                rowHeight = Math.max(list.getCellRenderer().getListCellRendererComponent(
                        list, list.getModel().getElementAt(r), r, false, false).getPreferredSize().height, rowHeight);
            }
            list.setFixedCellHeight(rowHeight);
            mainTable.setRowHeight(rowHeight);


            if (rowHeaderModel != null) {
                fixedTable.setModelData(rowHeaderModel);
                fixedScrollPane = new ScrollPane(fixedTable);
                fixedScrollPane.setRowHeaderView(list);
                fixedScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
                // Both horizontal bars are always shown, so the two viewports have equal heights
                // and the rows stay aligned.
                fixedScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
                mainScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);

                fixedTable.setRowSelectionAllowed(false);
                fixedTable.setColumnSelectionAllowed(false);
                fixedTable.getTableHeader().setResizingAllowed(false);
                // The template table is display-only: no selection, no resizing, no editing.
                fixedTable.setEnabled(false);
                fixedTable.setRowHeight(rowHeight);


                // renders cells with the look of the table header
                final DefaultTableCellRenderer renderer = new DefaultTableCellRenderer() {
                    public Component getTableCellRendererComponent(JTable table, Object value,
                                                                   boolean selected, boolean focused, int row, int column) {
                        // Without a table or header, the colours and font set on an earlier call
                        // are kept.
                        if (table != null) {
                            JTableHeader header = table.getTableHeader();
                            if (header != null) {
                                setForeground(header.getForeground());
                                setBackground(header.getBackground());
                                setFont(header.getFont());
                            }
                        }
                        // A null value shows as an empty cell rather than the text "null".
                        setText((value == null) ? "" : value.toString());
                        // Uses the look and feel's header cell border so body cells match real
                        // header cells.
                        setBorder(UIManager.getBorder("TableHeader.cellBorder"));

                        return this;
                    }
                };

                renderer.setHorizontalAlignment(SwingConstants.CENTER);


                mainTable.getTableHeader().setDefaultRenderer(renderer);
                fixedTable.getTableHeader().setDefaultRenderer(renderer);


                mainScrollPane.getVerticalScrollBar().addAdjustmentListener(new AdjustmentListener() {
                    public void adjustmentValueChanged(AdjustmentEvent event) {
                        fixedScrollPane.getVerticalScrollBar().setValue(event.getValue());
                    }
                });

                // Same visibility mirroring as in the fixed-column branch, applied here to the
                // template pane.
                mainScrollPane.setHorizontalScrollBar(new HorizontalScrollBar(HorizontalScrollBar.HORIZONTAL) {
                    public void setVisible(boolean visible) {

                        if (visible && !fixedScrollPane.getHorizontalScrollBar().isVisible()) {
                            fixedScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
                            fixedScrollPane.revalidate();
                            fixedScrollPane.repaint();
                        } else if (!visible && fixedScrollPane.getHorizontalScrollBar().isVisible()) {
                            fixedScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
                            fixedScrollPane.revalidate();
                            fixedScrollPane.repaint();
                        }
                        super.setVisible(visible);
                    }
                });

            } else {

                // Without a template, fixedScrollPane stays null, so getContentComponent shows the
                // main pane alone with the headers on its left.
                mainScrollPane.setRowHeaderView(list);
            }

        }

        // getContentComponent is called only after the panes exist, because it caches the first
        // layout it builds.
        add(getContentComponent(), BorderLayout.CENTER);
    }


    /**
     * When a second pane exists, both go into one focus-cycle-root panel (fixed pane WEST, main
     * pane CENTER) so focus traversal stays between the two tables. Otherwise the main pane itself
     * is the content.
     */
    public JComponent getContentComponent() {
        if (content == null) {
            if (fixedScrollPane != null) {
                content = new ContainerPanel(new BorderLayout());
                content.setFocusCycleRoot(true);
                content.add(fixedScrollPane, BorderLayout.WEST);
                content.add(mainScrollPane, BorderLayout.CENTER);
            } else {
                content = mainScrollPane;
            }
        }
        return content;
    }


    @Override
    public void doLayout() {
        // The panel fills the parent's full area before it lays itself out.
        Container parent = getParent();
        if (parent != null) {
            setBounds(0, 0, parent.getWidth(), parent.getHeight());
        }
        super.doLayout();
    }


    /**
     * Only layouts with a second table need syncing. The check fixedRow != mainRow ends the echo:
     * if main selects row 3 while fixed is on 1, fixed is moved to 3, its listener then sees 3 ==
     * 3 and does nothing. A cleared selection (-1) is never copied.
     */
    private void syncSelection(TableComponent table) {
        if (format.isTransposed() || format.getFixedColumnCount() > 0) {
            int fixedRow;
            int mainRow;
            fixedRow = fixedTable.getSelectedRow();
            mainRow = mainTable.getSelectedRow();
            if (fixedRow != mainRow) {
                if (table == mainTable && mainRow > -1) {
                    fixedTable.changeSelection(mainRow, -1, false, false);
                } else if (table == fixedTable && fixedRow > -1) {
                    mainTable.changeSelection(fixedRow, -1, false, false);
                }
            }
        }
    }


    /**
     * Inserts a model row at the selected row, or at the selected column when transposed, because
     * table columns then stand for model rows. It then restores the selection and restarts
     * editing. Nothing happens if an editor refuses to stop.
     */
    private void commitSelectedCell() {
        if (stopEditing()) {
            int selectedRow = mainTable.getSelectedRow();
            int selectedColumn = mainTable.getSelectedColumn();
            if (!format.isTransposed()) {
                model.insertRow(selectedRow);
            } else {
                model.insertRow(selectedColumn);
            }
            mainTable.changeSelection(selectedRow, selectedColumn, false, false);
            mainTable.startEditing();
            TaxManager.getInstance().getTaxModel().setDirty(true);
            if (changeListener != null) {
                changeListener.modelChanged();
            }
        }
    }


    /**
     * Unlike the other edits, this does not mark the tax model dirty; it only inserts, reselects
     * and notifies.
     */
    protected void commitRow() {
        if (stopEditing()) {
            model.insertRow(mainTable.getSelectedRow());
            mainTable.changeSelection(mainTable.getSelectedRow(), mainTable.getSelectedColumn(), false, false);
            if (changeListener != null) {
                changeListener.modelChanged();
            }
        }
    }


    /**
     * In transposed mode, model rows appear as table columns, so the selected columns are what get
     * deleted.
     */
    private void deleteSelectedRows() {

        int[] selectedRows;
        if (!format.isTransposed()) {
            selectedRows = mainTable.getSelectedRows();
        } else {
            selectedRows = mainTable.getSelectedColumns();
        }

        int selectedRow = mainTable.getSelectedRow();
        int selectedColumn = mainTable.getSelectedColumn();
        if (selectedRows.length > 0) {
            // Asks for confirmation with a singular or plural message depending on how many rows
            // are selected.
            if (Dialogs.showConfirm("_ProgramName",
                    selectedRows.length > 1 ? "_ConfirmRowsDelete" : "_ConfirmRowDelete",
                    3,
                    JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                if (stopEditing()) {
                    // Removes from the highest index down so earlier indices stay valid. Example:
                    // {2,3,4} removes 4, 3, then 2; going upwards would shift row 3 into slot 2
                    // after the first removal.
                    for (int r = selectedRows.length - 1; r >= 0; r--) {
                        model.removeRow(selectedRows[r]);
                    }
                    TaxManager.getInstance().getTaxModel().setDirty(true);
                }
            }
            if (changeListener != null) {
                changeListener.modelChanged();
            }
            // Keeps the old cell if it still exists, otherwise moves to the new last one. Example:
            // 5 rows with row 4 selected; after deleting it, 4 rows remain, 4 < 5, so the
            // selection moves to 3.
            if (format.isTransposed()) {
                if (mainTable.getColumnCount() < selectedColumn + 1) {
                    selectedColumn = mainTable.getColumnCount() - 1;
                }
            } else {
                if (mainTable.getRowCount() < selectedRow + 1) {
                    selectedRow = mainTable.getRowCount() - 1;
                }
            }

            mainTable.changeSelection(selectedRow, selectedColumn, false, false);
            mainTable.startEditing();
        }
    }


    /**
     * Moves the contiguous selected block one step up or down in the model and shifts the
     * selection with it.
     */
    private void moveSelectedRows(boolean up) {
        int[] selectedRows;

        if (!format.isTransposed()) {
            selectedRows = mainTable.getSelectedRows();
        } else {
            selectedRows = mainTable.getSelectedColumns();
        }
        int selectedRow = mainTable.getSelectedRow();
        int selectedColumn = mainTable.getSelectedColumn();

        // The move goes ahead only when editing stopped, something is selected, and the block is
        // not already at the edge. Example: moving up needs a first index above 0; moving rows
        // 2..4 down in a 6-row model needs 4 < 5.
        boolean select = stopEditing() && selectedRows.length > 0;
        if (select) {
            if (up) {
                select = selectedRows[0] > 0;
            } else {
                select = selectedRows[selectedRows.length - 1] < model.getRowCount() - 1;
            }
        }
        if (select) {
            int last = selectedRows[selectedRows.length - 1];

            int offset = up ? -1 : 1;
            if (!format.isTransposed()) {
                // Example: rows 2..4 moved up give a selection of 1..3, and then moveRows(2, 4, 1)
                // on the model.
                mainTable.getSelectionModel().setSelectionInterval(selectedRows[0] + offset, last + offset);
            } else {
                mainTable.getColumnModel().getSelectionModel().setSelectionInterval(selectedRows[0] + offset, last + offset);
            }


            model.moveRows(selectedRows[0], selectedRows[selectedRows.length - 1], selectedRows[0] + offset);

            if (changeListener != null) {
                changeListener.modelChanged();
            }
            TaxManager.getInstance().getTaxModel().setDirty(true);

            // When transposed, the lead cell and the column selection are set again after the
            // model change so they follow the moved columns.
            if (format.isTransposed()) {
                mainTable.changeSelection(selectedRow, selectedColumn + offset, false, false);
                mainTable.getColumnModel().getSelectionModel().setSelectionInterval(selectedRows[0] + offset, selectedRows[selectedRows.length - 1] + offset);
            }

            mainTable.startEditing();
        }
    }


    /**
     * Trims only trailing empty rows and never goes below the model's minimum. Example: rows [A,
     * empty, B, empty, empty] with a minimum of 1 lose the last two; the loop stops at B and keeps
     * the inner empty row.
     */
    private void removeEmptyRows() {

        if (stopEditing()) {
            while (model.getRowCount() > model.getMinimumRowCount()) {
                if (model.getRowAt(model.getRowCount() - 1).isEmpty()) {
                    model.removeRow(model.getRowCount() - 1);
                    if (changeListener != null) {
                        changeListener.modelChanged();
                    }
                } else {
                    break;
                }
            }
        }
    }


    /**
     * Puts the editor into a cell; a column of -1 becomes 0. Transposed layouts always start at
     * cell (0,0). A row of -1 means the first empty row, or a freshly added last row when none is
     * empty. Any other row is used as given in the main table.
     */
    private void focusCell(int col, int row) {
        mainTable.requestFocusInWindow();
        final TableComponent target;
        int column = col == -1 ? 0 : col;


        if (format.isTransposed()) {
            mainTable.changeSelection(0, 0, false, false);
            mainTable.startEditing();
            target = mainTable;
            // The focus request is deferred to a later event on the Swing event thread, after
            // startEditing has installed the editor component.
            SwingUtilities.invokeLater(
                    new Runnable() {
                        public void run() {
                            target.getEditorComponent().requestFocus();
                            Component c = target.getEditorComponent();

                            reselectText(c);
                        }
                    }
            );
        } else if (row == -1) {
            int selectRow = 0;

            // start editing in the first empty row
            for (int r = 0; r < model.getRowCount(); r++) {
                if (model.getRowAt(r).isEmpty()) {
                    selectRow = r;

                    // Model columns are split between the tables. Example: with a fixed count of
                    // 2, column 1 is edited in fixedTable, while column 3 becomes main-table
                    // column 1.
                    if (format.getFixedColumnCount() > 0) {
                        if (column < format.getFixedColumnCount()) {
                            fixedTable.changeSelection(selectRow, column, false, false);
                            fixedTable.startEditing();
                            target = fixedTable;
                            SwingUtilities.invokeLater(
                                    new Runnable() {
                                        public void run() {
                                            target.getEditorComponent().requestFocus();
                                            Component c = target.getEditorComponent();
                                            reselectText(c);
                                        }
                                    }
                            );
                        } else {
                            mainTable.changeSelection(selectRow, column - format.getFixedColumnCount(), false, false);
                            mainTable.startEditing();
                            target = mainTable;
                            SwingUtilities.invokeLater(
                                    new Runnable() {
                                        public void run() {
                                            target.getEditorComponent().requestFocus();
                                            Component c = target.getEditorComponent();

                                            reselectText(c);
                                        }
                                    }
                            );
                        }
                    } else {
                        mainTable.changeSelection(selectRow, column, false, false);
                        mainTable.startEditing();
                        target = mainTable;
                        SwingUtilities.invokeLater(
                                new Runnable() {
                                    public void run() {
                                        target.getEditorComponent().requestFocus();
                                        Component c = target.getEditorComponent();

                                        reselectText(c);
                                    }
                                }
                        );
                    }
                    return;
                }
            }
            // Reached only when no row is empty, so a new row is appended and edited instead.
            focusLastRow(column);
        } else {
            mainTable.changeSelection(row, column, false, false);
            mainTable.startEditing();
            target = mainTable;
            SwingUtilities.invokeLater(
                    new Runnable() {
                        public void run() {
                            target.getEditorComponent().requestFocus();
                            Component c = target.getEditorComponent();

                            reselectText(c);
                        }
                    }
            );
        }
    }


    /**
     * Clears the selection, then lets commitRow insert a row, and edits the model's last row. In
     * the fixed-column layout it goes to fixedTable, where a given column index is used as a
     * fixed-table column.
     */
    private void focusLastRow(int col) {
        final TableComponent target;
        int colum = col == -1 ? 0 : col;

        mainTable.clearSelection();
        commitRow();

        if (format.isTransposed() || format.getFixedColumnCount() <= 0) {
            target = mainTable;
        } else {
            target = fixedTable;
        }
        target.changeSelection(model.getRowCount() - 1, colum, false, false);
        target.startEditing();
        SwingUtilities.invokeLater(
                new Runnable() {
                    public void run() {
                        target.getEditorComponent().requestFocus();
                    }
                }
        );
    }


    /**
     * Builds separate maps with the same parents, so new bindings never change the base maps that
     * uninstallKeyBindings restores. allKeys also returns inherited keys, so each copy holds
     * explicit entries for every binding it sees.
     */
    private void copyKeyMaps() {

        mainInputMap = new InputMap();
        mainInputMap.setParent(mainBaseInputMap.getParent());
        KeyStroke[] keys = mainBaseInputMap.allKeys();
        for (int k = 0; k < keys.length; k++) {
            mainInputMap.put(keys[k], mainBaseInputMap.get(keys[k]));
        }

        fixedInputMap = new InputMap();
        fixedInputMap.setParent(fixedBaseInputMap.getParent());
        keys = fixedBaseInputMap.allKeys();
        for (int k = 0; k < keys.length; k++) {
            fixedInputMap.put(keys[k], fixedBaseInputMap.get(keys[k]));
        }

        mainActionMap = new ActionMap();
        mainActionMap.setParent(mainBaseActionMap.getParent());
        Object[] actions = mainBaseActionMap.allKeys();
        for (int k = 0; k < actions.length; k++) {
            mainActionMap.put(actions[k], mainBaseActionMap.get(actions[k]));
        }


        fixedActionMap = new ActionMap();
        fixedActionMap.setParent(fixedBaseActionMap.getParent());
        actions = fixedBaseActionMap.allKeys();
        for (int k = 0; k < actions.length; k++) {
            fixedActionMap.put(actions[k], fixedBaseActionMap.get(actions[k]));
        }
    }


    /**
     * Wraps the tables' standard navigation actions with fixed/main-aware versions and binds Enter
     * to moving to the next cell in the row, the same action name Tab uses. If the UI lacks an
     * action name, the wrapper receives null and then does nothing.
     */
    private void installKeyBindings() {
        int condition = JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT;

        mainBaseInputMap = SwingUtilities.getUIInputMap(mainTable, condition);
        mainBaseActionMap = mainTable.getActionMap();

        fixedBaseInputMap = SwingUtilities.getUIInputMap(fixedTable, condition);
        fixedBaseActionMap = fixedTable.getActionMap();

        copyKeyMaps();

        // Ctrl+Tab and Ctrl+Shift+Tab keep a way to move focus out of the tables, since plain Tab
        // is taken by cell navigation.
        mainInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, KeyEvent.CTRL_MASK), "focusCycleForward");
        mainInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, KeyEvent.CTRL_MASK | KeyEvent.SHIFT_MASK), "focusCycleBackward");
        fixedInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, KeyEvent.CTRL_MASK), "focusCycleForward");
        fixedInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, KeyEvent.CTRL_MASK | KeyEvent.SHIFT_MASK), "focusCycleBackward");

        mainInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "selectNextColumnCell");
        fixedInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "selectNextColumnCell");

        Action action;
        AbstractAction navigationAction;

        // Each wrapper keeps the original action as its delegate and is stored under the same
        // name, so existing key bindings reach the wrapper.
        action = mainActionMap.get("selectNextColumnCell");
        navigationAction = new NextCellAction(mainTable, action);
        mainActionMap.put("selectNextColumnCell", navigationAction);

        action = fixedActionMap.get("selectNextColumnCell");
        navigationAction = new NextCellAction(fixedTable, action);
        fixedActionMap.put("selectNextColumnCell", navigationAction);

        action = mainActionMap.get("selectPreviousColumnCell");
        // The false flag enables the fixed/main border handling in CellNavAction; the row actions
        // below pass true and only get the deferred re-edit.
        navigationAction = new CellNavAction(mainTable, action, false);
        mainActionMap.put("selectPreviousColumnCell", navigationAction);

        action = fixedActionMap.get("selectPreviousColumnCell");
        navigationAction = new CellNavAction(fixedTable, action, false);
        fixedActionMap.put("selectPreviousColumnCell", navigationAction);

        action = mainActionMap.get("selectPreviousRow");
        navigationAction = new CellNavAction(mainTable, action, true);
        mainActionMap.put("selectPreviousRow", navigationAction);

        action = fixedActionMap.get("selectPreviousRow");
        navigationAction = new CellNavAction(fixedTable, action, true);
        fixedActionMap.put("selectPreviousRow", navigationAction);

        action = mainActionMap.get("selectNextRow");
        navigationAction = new CellNavAction(mainTable, action, true);
        mainActionMap.put("selectNextRow", navigationAction);

        action = fixedActionMap.get("selectNextRow");
        navigationAction = new CellNavAction(fixedTable, action, true);
        fixedActionMap.put("selectNextRow", navigationAction);

        action = mainActionMap.get("selectFirstRow");
        navigationAction = new CellNavAction(mainTable, action, true);
        mainActionMap.put("selectFirstRow", navigationAction);

        action = fixedActionMap.get("selectFirstRow");
        navigationAction = new CellNavAction(fixedTable, action, true);
        fixedActionMap.put("selectFirstRow", navigationAction);

        action = mainActionMap.get("selectLastRow");
        navigationAction = new CellNavAction(mainTable, action, true);
        mainActionMap.put("selectLastRow", navigationAction);

        action = fixedActionMap.get("selectLastRow");
        navigationAction = new CellNavAction(fixedTable, action, true);
        fixedActionMap.put("selectLastRow", navigationAction);

        // The copies replace the tables' UI-level maps, which are the same maps the base fields
        // were read from and which uninstallKeyBindings swaps back in.
        SwingUtilities.replaceUIInputMap(mainTable, condition, mainInputMap);
        SwingUtilities.replaceUIActionMap(mainTable, mainActionMap);

        SwingUtilities.replaceUIInputMap(fixedTable, condition, fixedInputMap);
        SwingUtilities.replaceUIActionMap(fixedTable, fixedActionMap);

        // clear the traversal keys so Tab reaches the tables' own actions
        HashSet<AWTKeyStroke> traversalKeys = new HashSet<AWTKeyStroke>();
        mainTable.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, traversalKeys);

        traversalKeys = new HashSet<AWTKeyStroke>();
        fixedTable.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, traversalKeys);

        traversalKeys = new HashSet<AWTKeyStroke>();
        mainTable.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, traversalKeys);

        traversalKeys = new HashSet<AWTKeyStroke>();
        fixedTable.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, traversalKeys);

    }


    /**
     * Puts back the maps saved by installKeyBindings; it depends on installKeyBindings having run
     * first.
     */
    private void uninstallKeyBindings() {

        int condition = JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT;

        SwingUtilities.replaceUIInputMap(mainTable, condition, mainBaseInputMap);
        SwingUtilities.replaceUIActionMap(mainTable, mainBaseActionMap);

        SwingUtilities.replaceUIInputMap(fixedTable, condition, fixedBaseInputMap);
        SwingUtilities.replaceUIActionMap(fixedTable, fixedBaseActionMap);
    }


    /**
     * Stops the main editor first and the fixed editor only if that worked. A false result means
     * an editor refused (for example, on invalid input), and every caller then skips its change.
     */
    private boolean stopEditing() {
        boolean stopped = true;
        if (mainTable.isEditing()) {
            stopped = mainTable.getCellEditor().stopCellEditing();
        }
        if (stopped) {
            if (fixedTable.isEditing()) {
                stopped = fixedTable.getCellEditor().stopCellEditing();
            }
        }
        return stopped;
    }


    /**
     * Discards pending edits in both tables without committing them.
     */
    private void cancelEditing() {
        if (mainTable.isEditing()) {
            mainTable.getCellEditor().cancelCellEditing();
        }
        if (fixedTable.isEditing()) {
            fixedTable.getCellEditor().cancelCellEditing();
        }
    }


    @Override
    public void destruct() {
        // Restores the key maps before the tables are destroyed, then turns StringUtils back on to
        // match the constructor.
        uninstallKeyBindings();
        fixedTable.destruct();
        mainTable.destruct();
        StringUtils.setEnabled(true);
        super.destruct();
    }


    /**
     * Forward-cell action (Enter and Tab) that crosses between the fixed and main tables and
     * appends a row at the end, instead of following the table's built-in wrapping.
     */
    private class NextCellAction extends AbstractAction {
        private Action delegate;
        private TableComponent table;


        public NextCellAction(TableComponent table, Action delegate) {
            this.table = table;
            this.delegate = delegate;
        }


        public void actionPerformed(final ActionEvent event) {

            if (delegate != null) {
                boolean execute = true;

                // Only the main table's last column is special. On the last row it appends a row.
                // With fixed columns, it jumps to the first fixed column of the next row.
                // Otherwise, and on any other column, the standard action runs.
                if (table == mainTable && !format.isTransposed()) {
                    if (table.getSelectedColumn() == table.getColumnCount() - 1) {
                        if (table.getSelectedRow() == table.getRowCount() - 1) {
                            focusLastRow(0);
                            execute = false;
                        } else if (format.getFixedColumnCount() > 0) {
                            // wrap from the last main column to the first fixed column of the next row
                            execute = false;
                            if (stopEditing()) {
                                SwingUtilities.invokeLater(
                                        new Runnable() {
                                            public void run() {
                                                // The fixed table's selected row is kept equal to
                                                // the main table's by syncSelection, so +1 gives the
                                                // next row.
                                                fixedTable.changeSelection(fixedTable.getSelectedRow() + 1, 0, false, false);
                                                fixedTable.startEditing();
                                                Component c = fixedTable.getEditorComponent();

                                                reselectText(c);
                                            }
                                        }
                                );
                            }
                        }
                    }
                } else if (format.getFixedColumnCount() > 0 && table == fixedTable) {
                    // In the fixed table, only the last fixed column is redirected: editing
                    // continues in main column 0 of the same row.
                    if (fixedTable.getSelectedColumn() == fixedTable.getColumnCount() - 1) {
                        // move from the last fixed column into the main table
                        execute = false;
                        if (stopEditing()) {
                            SwingUtilities.invokeLater(
                                    new Runnable() {

                                        public void run() {
                                            mainTable.changeSelection(mainTable.getSelectedRow(), 0, false, false);
                                            mainTable.startEditing();
                                            Component c = mainTable.getEditorComponent();

                                            reselectText(c);
                                        }
                                    }
                            );
                        }
                    }
                }

                // The standard move is deferred; the selection is cleared first so the move lands
                // on a single cell, then editing restarts there with the text selected.
                if (execute) {
                    SwingUtilities.invokeLater(
                            new Runnable() {
                                public void run() {
                                    table.clearSelection();
                                    delegate.actionPerformed(event);
                                    table.startEditing();
                                    Component c = table.getEditorComponent();
                                    reselectText(c);
                                }
                            }
                    );
                }
            }
        }
    }


    /**
     * Wraps backward-cell and row-navigation actions. Only when wrapAround is false is the
     * fixed/main border handled; otherwise it just defers the standard action and restarts
     * editing.
     */
    private class CellNavAction extends AbstractAction {
        private Action delegate;
        private TableComponent table;
        private boolean wrapAround;


        public CellNavAction(TableComponent table, Action delegate, boolean wrapAround) {
            this.table = table;
            this.delegate = delegate;
            this.wrapAround = wrapAround;
        }


        public void actionPerformed(final ActionEvent event) {
            if (delegate != null) {
                boolean execute = true;

                if (!wrapAround && format.getFixedColumnCount() > 0) {
                    // From main column 0, the move goes to the last fixed column of the same row
                    // instead of wrapping inside the main table.
                    if (table == mainTable && table.getSelectedColumn() == 0) {
                        // step back from the first main column to the last fixed column
                        execute = false;
                        if (stopEditing()) {
                            SwingUtilities.invokeLater(
                                    new Runnable() {
                                        public void run() {
                                            fixedTable.changeSelection(fixedTable.getSelectedRow(), format.getFixedColumnCount() - 1, false, false);
                                            fixedTable.startEditing();
                                            Component c = fixedTable.getEditorComponent();

                                            reselectText(c);
                                        }
                                    }
                            );
                        }
                    } else if (table == fixedTable && table.getSelectedColumn() == 0) {
                        // step back from the first fixed column to the last main column of the previous row
                        execute = false;
                        if (stopEditing()) {


                            // From fixed column 0, the move goes to the last main column of the
                            // previous row; on row 0 it wraps to the last row. Example: 5 rows and
                            // row 0 gives row 4.
                            int row = mainTable.getSelectedRow() - 1;
                            final int targetRow = row < 0 ? mainTable.getRowCount() - 1 : row;
                            SwingUtilities.invokeLater(
                                    new Runnable() {
                                        public void run() {
                                            mainTable.changeSelection(targetRow, mainTable.getColumnCount() - 1, false, false);
                                            mainTable.startEditing();
                                            Component c = mainTable.getEditorComponent();
                                            reselectText(c);
                                        }
                                    }
                            );
                        }
                    }
                }
                // Same deferred sequence as in NextCellAction: clear the selection, run the
                // original action, start editing, select the text.
                if (execute) {
                    SwingUtilities.invokeLater(
                            new Runnable() {
                                public void run() {
                                    table.clearSelection();
                                    delegate.actionPerformed(event);
                                    table.startEditing();
                                    Component c = table.getEditorComponent();
                                    reselectText(c);
                                }
                            }
                    );
                }
            }
        }
    }


    // re-sets the editor text and selects it all without changing its dirty state
    private void reselectText(Component c) {
        // Unwraps a ComponentHolder and then an EditorWrapper to reach the text field. The dirty
        // flag is read and restored on the outer component, because setting the text again could
        // mark it dirty. Components that are not text components are left alone.
        if (c instanceof ComponentHolder) {
            c = ((ComponentHolder) c).getInnerComponent();
        }
        Component delegate = c;
        boolean saved = false;
        if (c instanceof EditorWrapper) {
            c = ((EditorWrapper) c).getEditor();
        }
        if (c instanceof JTextComponent) {
            if (delegate instanceof DirtyComponent) {
                saved = ((DirtyComponent) delegate).isDirty();
            }
            ((JTextComponent) c).setText(((JTextComponent) c).getText());
            ((JTextComponent) c).selectAll();
            if (delegate instanceof DirtyComponent) {
                ((DirtyComponent) delegate).setDirty(saved);
            }
        }
    }


    @Override
    public void focusDefault() {
        // After the base focus handling, editing is placed into the saved cell; with both values
        // at -1 this is the first empty row, column 0.
        super.focusDefault();
        focusCell(savedRow, savedColumn);
    }


    @Override
    public void onHide() {
        // Pending edits are discarded, not committed, before trailing empty rows are trimmed, so a
        // half-typed value is not kept when the page is hidden.
        cancelEditing();
        removeEmptyRows();
        super.onHide();
    }


    @Override
    public void setFocusTraversalPolicy(FocusTraversalPolicy p) {

        super.setFocusTraversalPolicy(p);

    }
}
