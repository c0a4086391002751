package ch.talterio.jastine.form;

import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.model.DataTable;
import ch.talterio.jastine.model.FormFilter;
import ch.talterio.jastine.model.TableWindowModel;
import ch.talterio.jastine.model.TransposedTableModel;
import ch.talterio.jfw.Destructible;
import ch.talterio.jfw.Environment;
import ch.talterio.jfw.swing.BaseTable;
import ch.talterio.jfw.swing.GuiSettings;

import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import org.apache.log4j.Logger;

/**
 * This is the implementation of a {@link javax.swing.JTable} that
 * maps a {@link DataTable} into the component.
 */
public class JstTable extends BaseTable
        implements ListSelectionListener, Destructible {

    static final Logger LOG = Logger.getLogger("jastine.gui.JstTable");

    private JstCellRenderer cellRenderer;
    private JstCellEditor   cellEditor;

    private DataTable data = null;

    private int viewportHeight = 0;

    private FormFilter columnSpec;

    private int[] rowIndexMap;

    private boolean rowHeightApplied = false;

    /**
     * The column offset of the displayed window.
     */
    private int windowOffset = 0;

    /**
     * The mode of this table for column-displaying (Head or Tail).
     */
    private int windowMode = TableWindowModel.FROM_OFFSET;


    public JstTable() {
        super();
    }

    public JstTable(int i, int i1) {
        super(i, i1);
    } //super

    public JstTable(TableModel tm) {
        super(tm);
    } //super

    public JstTable(Object[][] objects, Object[] objects1) {
        super(objects, objects1);
    } //super

    public JstTable(Vector vector, Vector vector1) {
        super(vector, vector1);
    } //super

    public JstTable(TableModel tm, TableColumnModel tcm) {
        super(tm, tcm);
    } //super

    public JstTable(TableModel tm, TableColumnModel tcm, ListSelectionModel lsm) {
        super(tm, tcm, lsm);
    } //super

    /*
     * Additional Methods to manage the "specification"
     * through our different Filters:
     */

    @Override
    protected void initialize() {
        super.initialize();
        cellRenderer = new JstCellRenderer();
        cellEditor = new JstCellEditor();

        // One row at a time may be selected, and header reordering is turned off below, so view
        // column positions stay the same as spec positions.
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        setRowSelectionAllowed(true);
        setColumnSelectionAllowed(false);
        setSurrendersFocusOnKeystroke(true);

        JTableHeader header = getTableHeader();
        header.setReorderingAllowed(false);

        // Widths come from the spec, so columns are never stretched to fill the viewport.
        setAutoResizeMode(AUTO_RESIZE_OFF);
    } //initialize()

    /**
     * Adds a {@link DataTable}
     * object to this <code>JTable</code>, so the data can
     * be displayed within this widget.
     *
     * @param data the data to be displayed
     */
    public void setData(DataTable data) {
        setDataWithWindow(data, 0, TableWindowModel.FROM_OFFSET);
    } //setData(DataTable)

    public void setDataWithWindow(DataTable data, int windowOffset, int windowMode) {
        this.data = data;

        // The filter is looked up before setModel, because setting the model rebuilds the columns
        // through createDefaultColumnsFromModel, which reads columnSpec.
        this.columnSpec = AppContext.getInstance().getFilterManager().getFilter(data);
        this.rowIndexMap = null;

        // Transposed data switches selection to whole columns, since each data row is shown as a
        // column.
        if (columnSpec.isTransposed()) {
            setRowSelectionAllowed(false);
            setColumnSelectionAllowed(true);
            setModel(new TransposedTableModel(data));
        }
        else {
            // The window settings are stored only in the non-transposed branch; the transposed
            // model ignores them.
            this.windowOffset = windowOffset;
            this.windowMode = windowMode;
            setModel(new TableWindowModel(data.getMetadata(), windowOffset, windowMode));
        } //if-else
    } //setDataWithWindow(DataTable, int, int)

    /**
     * Returns <code>DataTable</code> object assigned to this <code>JTable</code>
     * @return the data being visualized by this table (may be <code>null</code>)
     */
    public DataTable getData() {
        return data;
    } //getData()

    /**
     * Refreshes this table's metadata.
     * <br>
     * Creates and adds all columns to this table
     * according to the <code>FormFilter</code>.
     * Sets proper width and calculates preferred
     * size.
     */
    private void refreshColumns() {
        int baseHeight = GuiSettings.getLineHeight();

        // Row height and viewport height are fixed on the first build only, so later rebuilds keep
        // any viewport height set in between.
        if (!rowHeightApplied) {
            if (columnSpec != null && !columnSpec.getMultiLineColumns().isEmpty()) {
                // Multi-line columns get room for two lines, minus one pixel; a line height of 16
                // gives 31.
                setRowHeight(baseHeight * 2 - 1);
            }
            else {
                setRowHeight(baseHeight);
            } //if-else

            // set to 10 visible rows by default (width is calculated)
            setViewportHeight(getRowHeight() * 10);

            rowHeightApplied = true;
        } //if

        // A spec with explicit column names builds its own columns; otherwise the model's default
        // columns are only restyled.
        if (columnSpec != null && columnSpec.getColumnNames() != null) {
            buildColumnsFromSpec(); // build custom columns
        }
        else {
            buildDefaultColumns(); // build default columns + headers
        } //if-else
    } //refreshColumns()

    /**
     * Refreshes this table's metadata, according
     * to our {@link FormFilter} of
     * this table.
     */
    private void buildColumnsFromSpec() {
        TableColumnModel columnModel = getColumnModel();

        ArrayList cols = new ArrayList();

        // The current columns are copied before removal because removing them from the model while
        // walking it by index would skip columns.
        for (int c=0; c<columnModel.getColumnCount(); c++) {
            cols.add(c, columnModel.getColumn(c));
        } //for

        for (Iterator it=cols.iterator(); it.hasNext();) {
            columnModel.removeColumn((TableColumn) it.next());
        } //for

        int totalWidth = 0;

        if (columnSpec.isTransposed()) { // USE TRANSPOSED TABLE
            // In transposed mode every data row becomes one view column of preferred width 75, so
            // 12 rows give a preferred width of 900.
            for (int c=0; c<data.getRowCount(); c++) {
                TableColumn col = new TableColumn(c, 75, cellRenderer, cellEditor);

                // Only data other than the filter's master data shows numbered headers, starting
                // at 1; the master data gets blank headers.
                if (data != columnSpec.getMasterData()) {
                    col.setHeaderValue(new Integer(c + 1).toString());
                }
                else {
                    col.setHeaderValue(" ");
                } //if-else

                columnModel.addColumn(col);
                totalWidth += col.getPreferredWidth();
            } //for

            String[] names = columnSpec.getColumnNames();
            // Maps each view row to the data index of the matching spec name, which
            // convertRowIndexToModel then applies to every view row index.
            rowIndexMap = new int[names.length];

            for (int i=0; i<names.length; i++) {
                rowIndexMap[i] = data.indexOfName(names[i]);
            } //for
        }
        else {
            String[] names = columnSpec.getColumnNames();

            int firstCol = 0;
            int lastCol = names.length;

            // Only a positive offset narrows the range. With 8 names and offset 3, FROM_OFFSET
            // builds columns 3..7 and UP_TO_OFFSET builds columns 0..2.
            if (windowOffset > 0 && windowMode == TableWindowModel.FROM_OFFSET) {
                firstCol = windowOffset;
            }
            else if (windowOffset > 0 && windowMode == TableWindowModel.UP_TO_OFFSET) {
                lastCol = windowOffset;
            } //if-else

            for (int c=firstCol; c<lastCol; c++) {
                TableCellRenderer r = getTableHeader().getDefaultRenderer();
                Component comp = r.getTableCellRendererComponent(this, columnSpec.getColumnTitle(c), false, false, 0, c);
                // Each column is at least as wide as its rendered title, even when the spec gives
                // a smaller width.
                int width = Math.max(comp.getPreferredSize().width, columnSpec.getColumnWidth(c));

                // The model column index is the data's name index shifted by firstCol, because a
                // FROM_OFFSET window model starts its columns at the offset; in UP_TO_OFFSET mode
                // firstCol stays 0 and no shift applies.
                int idx = data.indexOfName(names[c]) - firstCol;

                TableColumn col = new TableColumn(idx, width, cellRenderer, cellEditor);
                col.setHeaderValue(columnSpec.getColumnTitle(c));

                columnModel.addColumn(col);
                totalWidth += col.getPreferredWidth();
            } //for

            // REMOVE UNNECESSARY (HIDDEN) COLUMNS
            if (columnSpec.getHiddenColumns() != null) {
                int[] hidden = columnSpec.getHiddenColumns();
                ArrayList columns = new ArrayList();

                // All hidden columns are collected before any is removed, because removing one
                // shifts the indexes of the later columns and the hidden indexes refer to
                // positions before removal.
                for (int i=0; i<hidden.length; i++) {
                    columns.add(getColumnModel().getColumn(hidden[i]));
                    totalWidth -= getColumnModel().getColumn(hidden[i]).getPreferredWidth();
                } //for

                for (int i=0; i<hidden.length; i++) {
                    removeColumn((TableColumn) columns.get(i));
                } //for
            } //if
        } //if-else

        // The replacement header renderer copies the header's colours and font and centres the
        // title text.
        if (Environment.INSTANCE.usesCustomTableHeader()) {
            DefaultTableCellRenderer hr = new DefaultTableCellRenderer() {
                @Override
                public Component getTableCellRendererComponent(
                        JTable tbl, Object v, boolean sel, boolean focus, int r, int c)
                {
                    JTableHeader hdr;

                    if (
                            tbl != null &&
                            (hdr = tbl.getTableHeader()) != null
                            )
                    {
                        setForeground(hdr.getForeground());
                        setBackground(hdr.getBackground());
                        setFont(hdr.getFont());
                    } //if

                    setText((v == null) ? "" : v.toString());

                    return this;
                } //getTableCellRendererComponent(JTable, Object, boolean, boolean, int, int)
            }; //DefaultTableCellRenderer

            hr.setHorizontalAlignment(JLabel.CENTER);

            getTableHeader().setDefaultRenderer(hr);
        } //if

        // add viewport height as preferred
        setPreferredScrollableViewportSize(new Dimension(totalWidth, getViewportHeight()));
    } //buildColumnsFromSpec()


    @Override
    public int convertRowIndexToModel(int viewRowIndex) {
        if (rowIndexMap != null && viewRowIndex >= 0) {
            try {
                // An index beyond the map is logged, and the unmapped view index is returned
                // unchanged.
                viewRowIndex = rowIndexMap[viewRowIndex];
            } catch(Exception e) {
                LOG.error("Failure while converting Row-Indexes", e);
            }
        }

        return viewRowIndex;
    } //convertRowIndexToModel(int)


    private void buildDefaultColumns() {
        int totalWidth = 0;

        for (int i=0; i<getColumnModel().getColumnCount(); i++) {
            TableColumn c = getColumnModel().getColumn(i);

            c.setCellRenderer(cellRenderer);
            c.setCellEditor(cellEditor);
            c.setHeaderValue(columnSpec.getColumnTitle(i));
            c.setPreferredWidth(columnSpec.getColumnWidth(i));

            totalWidth += c.getPreferredWidth();
        } //for


        // REMOVE UNNECESSARY (HIDDEN) COLUMNS
        int[] hidden = columnSpec.getHiddenColumns();
        ArrayList columns = new ArrayList();

        // Collect first and remove afterwards so that the hidden indexes keep pointing at the
        // positions they had before any removal.
        for (int i=0; i<hidden.length; i++) {
            columns.add(getColumnModel().getColumn(hidden[i]));
            totalWidth -= getColumnModel().getColumn(hidden[i]).getPreferredWidth();
        } //for

        for (int i=0; i<hidden.length; i++) {
            removeColumn((TableColumn) columns.get(i));
        } //for

        setPreferredScrollableViewportSize(new Dimension(totalWidth, getViewportHeight()));
    } //buildDefaultColumns()

    /**
     * Returns the viewport height.
     * @return the viewport height
     */
    public int getViewportHeight() {
        return viewportHeight;
    } //getViewportHeight()

    /**
     * Sets the viewport height to the given value.
     * @param viewportHeight the new viewport height
     */
    public void setViewportHeight(int viewportHeight) {
        this.viewportHeight = viewportHeight;
    } //setViewportHeight(int)

    /**
     * Creates default columns for the table from
     * the model. Since the model doesn't know anything
     * about our custom width-settings and other visual
     * features, we'll override this method and refresh
     * the whole meta-data of this table.
     */
    @Override
    public void createDefaultColumnsFromModel() {
        // Without a filter, that is before setData, this falls back to the plain JTable columns
        // taken from the model.
        if (columnSpec != null) {
            refreshColumns();
        }
        else {
            super.createDefaultColumnsFromModel();
        } //if-else
    } //createDefaultColumnsFromModel()

    @Override
    public void tableChanged(TableModelEvent e) {
        if (columnSpec != null && columnSpec.isTransposed()) {
            // In transposed mode a change to one data row affects a whole view column, so any
            // event is widened to a full refresh, with -1 standing for the header row.
            super.tableChanged(new TableModelEvent((TableModel) e.getSource(), -1));
        }
        else {
            super.tableChanged(e);
        } //if-else
    } //tableChanged(TableModelEvent)

    public void startEditingSelectedCell() {
        requestFocusInWindow();
        // Nothing is edited if nothing is selected, since the selected row is -1 then.
        editCellAt(getSelectedRow(), getSelectedColumn());
    } //startEditingSelectedCell()

    /**
     * Returns the {@link FormFilter}
     * of this component.
     * @return the column-spec
     */
    public FormFilter getColumnSpec() {
        return columnSpec;
    } //getColumnSpec()

    public void destruct() {
        // This detaches the table from its model and releases the shared renderer and editor; the
        // table should not be used afterwards.
        getModel().removeTableModelListener(this);
        cellEditor.destruct();
        cellRenderer.destruct();
    } //destruct()

} //class JstTable
