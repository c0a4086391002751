/*
 * A Swing table that shows a ComponentBuilder either as a matrix or as rows, with per-column
 * headers, widths and hidden columns taken from a ColumnFormat. setModelRange stores the source,
 * looks up its ColumnFormat and installs a model. Installing a model makes JTable rebuild its
 * columns through createDefaultColumnsFromModel, which here runs updateLayout once a ColumnFormat
 * exists. updateLayout sets the row height once, then either builds the columns from the format's
 * column names or restyles the model's default columns. Both paths finish by setting the preferred
 * viewport width to the sum of the visible column widths. In matrix mode, rowMapping converts view
 * rows to model rows, and every model event is widened into a structure change.
 */
package ch.talterio.jastine.gui;

import ch.talterio.jastine.TaxManager;
import ch.talterio.jastine.model.ColumnFormat;
import ch.talterio.jastine.model.ColumnKind;
import ch.talterio.jastine.model.ComponentBuilder;
import ch.talterio.jastine.model.TaxTableModelAdapter;
import ch.talterio.jfw.Destructible;
import ch.talterio.jfw.JfwApplication;
import ch.talterio.jfw.ui.JfwTable;
import ch.talterio.jfw.swing.SwingDefaults;

import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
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
 * Eine JastineTable basiert auf JTable und ermöglicht nebst der 
 * eigentlichen Ansteuerung eines Tabellen-Modells auch die Behandlung 
 * des View, insbes. von zeilenorientierten Tabellen mit 
 * spaltenspezifischen Eigenschaften sowie von Matrizen.
 */
public class TableComponent extends JfwTable implements ListSelectionListener, Destructible  {

	/**
	 * Das Logging.
	 */
    static final Logger log = Logger.getLogger("jastine.gui.JstTable");
    
    /**
     * Der Renderer der Tabelle.
     */
    private JstTableCellRenderer cellRenderer;

    /**
     * Der Editor der Tabelle.
     */
    private JstTableCellEditor    cellEditor;
    
    /**
     * Das Datenmodell.
     */
    private ComponentBuilder dataSource = null;
    
    /**
     * Die Höhe des View-Ports.
     */
    private int viewportHeight = 0;
    
    /**
     * The column layout for the current data source. It stays null until setModelRange runs, and
     * while it is null the table creates its columns the plain JTable way.
     */
    private ColumnFormat columnInfo;

    /**
     * Contains a mapping between the model-rows and their view indexes. Important for editing etc.
     */
    private int[] rowMapping;

    /**
     * Flag to remember if RowHeight has already been set.
     */
    private boolean rowHeightSet = false;

	/**
	 * The first shown column (RANGE_FROM) or the end of the shown range (RANGE_UNTIL), depending
	 * on rangeMode. It is used only outside matrix mode.
	 */
	private int startColumn = 0;

	private int rangeMode = ColumnKind.RANGE_FROM;
    
	/**
	 * Der Constructor.
	 */
	public TableComponent() {
		super();
	}

	/**
	 * Der Constructor.
	 * 
	 * @param rows Anzahl Zeilen.
	 * @param cols Anzahl Spalten
	 */
	public TableComponent(final int rows, final int cols) {
		super(rows, cols);
	}

	/**
	 * Der Constructor.
	 * 
	 * @param dm das Datenmodel
	 */
	public TableComponent(final TableModel dm) {
		super(dm);
	}

	/**
	 * Der Constructor.
	 * 
	 * @param rowData
	 * @param columnNames
	 */
	public TableComponent(final Object[][] rowData, final Object[] columnNames) {
		super(rowData, columnNames);
	}

	/**
	 * Der Constructor.
	 * 
	 * @param rowData
	 * @param columnNames
	 */
	public TableComponent(final Vector rowData, final Vector columnNames) {
		super(rowData, columnNames);
	}


	/**
	 * Der Constructor.
	 * 
	 * @param dm
	 * @param cm
	 */
	public TableComponent(final TableModel dm, final TableColumnModel cm) {
		super(dm, cm);
	}

	/**
	 * Der Constructor.
	 * 
	 * @param dm
	 * @param cm
	 * @param sm
	 */
	public TableComponent(final TableModel dm, final TableColumnModel cm, final ListSelectionModel sm) {
		super(dm, cm, sm);
	}
	
	/**
	 * Erzeugt die notwendigen Komponenten.
	 */
	@Override
	protected void initTable() {
		super.initTable();

		// One renderer and one editor are shared by every column built later; destruct releases
		// both.
		this.cellRenderer = new JstTableCellRenderer();
		this.cellEditor = new JstTableCellEditor();
		

		// Single Selection Mode ein
		this.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		this.setRowSelectionAllowed(true);
		this.setColumnSelectionAllowed(false);
		
		// Typing into a cell starts editing and moves focus into the editor component.
		this.setSurrendersFocusOnKeystroke(true);
		// Disabling reordering keeps view positions equal to build order, which the hidden-column
		// removal by position relies on.
		this.getTableHeader().setReorderingAllowed(false);
		
		// Kein automatisches Layout
		this.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		
	}
	
	
	/**
	 * Setzt das Datenmodell.
	 * 
	 * @param data
	 */
	public void setModelData(ComponentBuilder data) {
		// Shows the full column range, starting at column 0.
		setModelRange(data, 0, ColumnKind.RANGE_FROM);
	}
	/*
	 * startColumnIndex und colType bestimmen, welcher Spaltenbereich
	 * angezeigt wird.
	 */
	public void setModelRange(ComponentBuilder data, int startColumnIndex, int colType) {

		this.dataSource = data;
		
		// columnInfo is set before setModel, because setModel triggers the column rebuild that
		// reads it. rowMapping is cleared so a stale mapping cannot apply to the new model until
		// buildColumns recomputes it for a matrix.
		columnInfo = TaxManager.getInstance().getTaxModelData().getColumnFormat(data);
		rowMapping = null;

        // A matrix switches to column selection; startColumn and rangeMode keep their previous
        // values in this case.
        if (columnInfo.isMatrix()) {
            this.setRowSelectionAllowed(false);
            this.setColumnSelectionAllowed(true);
            this.setModel( new TaxTableModelAdapter(data));
        } else {
            this.startColumn=startColumnIndex;
            rangeMode=colType;
            this.setModel( new ColumnKind(data.getTableModel(), startColumnIndex, colType) );
        }
	}

	/**
	 * Gibt das Datenmodell wieder.
	 * 
	 * @return das Datenmodell
	 */
	public ComponentBuilder getDataModel() {
		return this.dataSource;
	}

	private void updateLayout() {
		int rowHeight = SwingDefaults.getRowHeight();
		// Row height is set only once. With sub-labels it becomes double minus one, so a default
		// of 16 gives 31, and the viewport height becomes 10 rows, here 310.
		if (!rowHeightSet) {
			if (columnInfo != null && !columnInfo.getSubLabels().isEmpty()) {
				setRowHeight( (rowHeight * 2) - 1 );
			} else {
				setRowHeight(rowHeight);
			}
			setViewportHeight(getRowHeight() * 10);
			rowHeightSet = true;
		}
		// When the format has column names, the columns are rebuilt from them; otherwise the
		// model's own columns are kept and restyled.
		if (columnInfo != null && columnInfo.getColumnNames() != null)
			buildColumns();
		else
			configureColumns();

	}

	private void buildColumns() {
		{
			// All current columns are removed. They are collected into a list first, because
			// removing while indexing would shift the remaining positions.
			TableColumnModel columnModel = this.getColumnModel();
			List<TableColumn> columns=new ArrayList<TableColumn>();
			for (int columnCount = 0; columnCount < columnModel.getColumnCount(); columnCount++) {
				columns.add(columnCount, columnModel.getColumn(columnCount));
			}
			for (TableColumn column: columns) {
				columnModel.removeColumn(column);
			}
		}

		TableColumnModel columns = this.getColumnModel();
        int tablewidth = 0;

        if(columnInfo.isMatrix()) {
            // A matrix gets one column per data-source row, each 75 wide. Headers are 1-based
            // numbers, except when dataSource is the format's own builder, where the headers are
            // blank.
            for(int i=0;i<dataSource.getRowCount();i++) {
                TableColumn column = new TableColumn(i,75,this.cellRenderer,this.cellEditor);
                if( dataSource!=columnInfo.getBuilder() )
                    column.setHeaderValue(new Integer(i+1).toString());
                else
                    column.setHeaderValue(" ");
                columns.addColumn(column);
                tablewidth+=column.getPreferredWidth();
            }
            String ColumnNames[] = columnInfo.getColumnNames();
            // rowMapping[j] holds the model index of the j-th column name. For example, names
            // {"b","a"} with indexOf("b")=3 and indexOf("a")=0 map view row 0 to model row 3.
            rowMapping=new int[ColumnNames.length];
            for (int j = 0; j < ColumnNames.length; j++) {
                rowMapping[j]=dataSource.indexOf(ColumnNames[j]);
            }
        } else {
            String ColumnNames[] = columnInfo.getColumnNames();
            // With 5 names and startColumn 2, RANGE_FROM shows names 2 to 4, while RANGE_UNTIL
            // shows names 0 and 1. A startColumn of 0 shows all of them.
            int startC=0,stopC=ColumnNames.length;
            // bei startColumn > 0 wird nur ein Teil der Spalten angezeigt
            if (startColumn>0 && rangeMode==ColumnKind.RANGE_FROM) {
                startC=startColumn;
            } else if (startColumn>0 && rangeMode==ColumnKind.RANGE_UNTIL) {
                stopC=startColumn;
            }
            for (int i = startC; i < stopC; i++) {
                TableCellRenderer renderer = getTableHeader().getDefaultRenderer();
                Component header = renderer.getTableCellRendererComponent(this, columnInfo.getHeader(i), false, false, 0, i);
                // The width is the larger of the rendered header's preferred width and the width
                // given by the format.
                int headerWidth = Math.max(header.getPreferredSize().width, columnInfo.getWidth(i));
                // Subtracting startC makes the model index relative to the first shown column;
                // under RANGE_UNTIL startC is 0, so there is no shift.
                int modelIndex = dataSource.indexOf(ColumnNames[i]) - startC;
				TableColumn col = new TableColumn(modelIndex, headerWidth, this.cellRenderer, this.cellEditor);
                col.setHeaderValue(columnInfo.getHeader(i));
				columns.addColumn(col);
                tablewidth += col.getPreferredWidth();
            }
            if( columnInfo.getHiddenColumns()!=null ) {
                int hiddColumns[] = this.columnInfo.getHiddenColumns();
                // Hidden columns entfernen
                List<TableColumn> hid = new ArrayList<TableColumn>();
                for (int i = 0; i < hiddColumns.length; i++) {
                    // Hidden indexes are in format numbering and become view positions after
                    // subtracting startC. Any that fall outside the shown range are skipped.
                    int viewIndex = hiddColumns[i] - startC;
                    if (viewIndex < 0 || viewIndex >= getColumnModel().getColumnCount())
                        continue;
                    hid.add(getColumnModel().getColumn(viewIndex));
                    tablewidth -= getColumnModel().getColumn(viewIndex).getPreferredWidth();
                }
                // Removal happens only after collection, so the earlier view positions stay valid
                // while they are being looked up.
                for (int i = 0; i < hid.size(); i++) {
                    removeColumn(hid.get(i));
                }
            }
        }

		// The custom header renderer copies the header's colours and font, centres the text and
		// shows null as an empty string.
		if (JfwApplication.isCustomLookAndFeel()) {
			DefaultTableCellRenderer headerCellRenderer = new DefaultTableCellRenderer() {
				@Override
				public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
						boolean hasFocus, int row, int column) {
					if (table != null) {
						JTableHeader header = table.getTableHeader();
						if (header != null) {
							setForeground(header.getForeground());
							setBackground(header.getBackground());
							setFont(header.getFont());
						}
					}
					setText((value == null) ? "" : value.toString());
					return this;
				}

			};
			headerCellRenderer.setHorizontalAlignment(SwingConstants.CENTER);
			getTableHeader().setDefaultRenderer(headerCellRenderer);
		}

		// The width is the sum of the built columns minus the hidden ones; the height comes from
		// updateLayout's ten-row default.
		this.setPreferredScrollableViewportSize(new Dimension(tablewidth,getViewportHeight()));
	}

	/**
	 * Mapps from TableIndex to ModelIndex. 
	 */
	@Override
	public int convertRowIndexToModel(final int index) {
		// Mapping applies only when one exists and the index is non-negative. An out-of-range
		// index is logged and returned unchanged, so index 5 with a mapping of length 3 returns 5.
		if ((rowMapping!=null) && (index >= 0)) {
			int row=index;
			try {
				row=rowMapping[index];
			} catch (Exception e) {
				log.error("Failure while converting Row-Indexes", e);
			}
			return row;
		} else
			return index;
	}

	/**
	 * Keeps the columns JTable created from the model and applies the format's header and width by
	 * view position.
	 */
	private void configureColumns() {


		// now set the column-width and the column form classes for each column at once.

		int tablewidth = 0;

		for (int i = 0; i < this.getColumnModel().getColumnCount(); i++) {
			TableColumn column = this.getColumnModel().getColumn(i);
			column.setCellRenderer(this.cellRenderer);
			column.setCellEditor(this.cellEditor);
			column.setHeaderValue(this.columnInfo.getHeader(i));
			column.setPreferredWidth(this.columnInfo.getWidth(i));
			tablewidth += column.getPreferredWidth();
		}

		// versteckte Spalten/felder entfernen.

		int[] hiddColumns = this.columnInfo.getHiddenColumns();
		// Hidden columns entfernen
		List<TableColumn> hid = new ArrayList<TableColumn>();
		// Hidden indexes are used directly as view positions. They are collected before removal so
		// the earlier positions are not shifted.
		for (int i = 0; hiddColumns != null && i < hiddColumns.length; i++) {
			hid.add(getColumnModel().getColumn(hiddColumns[i]));
			tablewidth -= getColumnModel().getColumn(hiddColumns[i]).getPreferredWidth();
		}
		for (int i = 0; i < hid.size(); i++) {
			this.removeColumn(hid.get(i));
		}

		this.setPreferredScrollableViewportSize(new Dimension(tablewidth, getViewportHeight()));

	}

	/**
	 * Gibt die Hohe des View-Ports wieder.
	 * 
	 * @return Hohe des View-Ports
	 */
	public int getViewportHeight() {
		return this.viewportHeight;
	}	

	/**
	 * Übergibt die Hohe des View-Ports.
	 * 
	 * @param height Hohe des View-Ports
	 */
	public void setViewportHeight(final int height) {
		this.viewportHeight = height;
	}

	/**
	 * @see javax.swing.JTable#createDefaultColumnsFromModel()
	 */
	@Override
	public void createDefaultColumnsFromModel() {

		// JTable calls this whenever the structure changes. Before setModelRange has run,
		// columnInfo is null and the default column creation applies.
		if (columnInfo != null) {
			updateLayout();

		} else {
			super.createDefaultColumnsFromModel();
		}

	}

	/**
	 * @see javax.swing.JTable#tableChanged(javax.swing.event.TableModelEvent)
	 */
	@Override
	public void tableChanged(TableModelEvent e) {
        // In matrix mode every event is replaced by one for row -1, the header row, which JTable
        // treats as a structure change, so the columns and rowMapping are rebuilt.
        if(columnInfo != null && columnInfo.isMatrix())
            super.tableChanged(new TableModelEvent((TableModel)e.getSource(),-1));
        else
            super.tableChanged(e);
	}

	/**
	 * Startet den Editor
	 */
	public void startEditing() {
		this.requestFocusInWindow();
		// With no selection, both indexes are -1, so editCellAt returns false and no editor opens.
		this.editCellAt(this.getSelectedRow(), this.getSelectedColumn());
	}

	/**
	 * Gibt die Spaltenangaben wieder.
	 * 
	 * @return die ColumnInfo
	 */
	public ColumnFormat getColumnInfo() {
		return columnInfo;
	}

	/**
	 * @see ch.talterio.jfw.Destructible#destruct()
	 */
	@Override
	public void destruct() {
		// The table stops listening to its current model first, then releases the shared editor
		// and renderer.
		this.getModel().removeTableModelListener(this);
		this.cellEditor.destruct();
		this.cellRenderer.destruct();
	}
    
	
}
