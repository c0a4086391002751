/*
 * Shows a modal dialog in which the rows of one table model are edited in place, with optional
 * form pages above and below the table. When the column format names header columns and the table
 * is not transposed, the model is split into two tables: a fixed left table for the header columns
 * and a scrolling table for the rest. The two tables share row selection, vertical scrolling and
 * key bindings, so Enter, Tab and the arrow keys move across both as if they were one grid.
 * Insert, delete and move buttons change the model through the same selection. Nearly every action
 * first calls commitEdits, and if a cell editor rejects its value the action is dropped. close()
 * then trims trailing empty rows and releases the page instances.
 */
package ch.talterio.jastine.gui;

import ch.talterio.jastine.HelpRequest;
import ch.talterio.jastine.TaxManager;
import ch.talterio.jastine.model.ColumnFormat;
import ch.talterio.jastine.model.ColumnKind;
import ch.talterio.jastine.model.ComponentBuilder;
import ch.talterio.jastine.model.ModelNode;
import ch.talterio.jastine.model.Form;
import ch.talterio.jastine.model.FormInstance;
import ch.talterio.jastine.model.Row;
import ch.talterio.jfw.Dialogs;
import ch.talterio.jfw.ResourceLoader;
import ch.talterio.jfw.util.StringUtils;
import ch.talterio.jfw.gui.BaseDialog;
import ch.talterio.jfw.gui.ContainerPanel;
import ch.talterio.jfw.gui.DirtyComponent;
import ch.talterio.jfw.swing.EditorHolder;
import ch.talterio.jfw.ui.EditorWrapper;
import ch.talterio.jfw.ui.HorizontalScrollBar;
import ch.talterio.jfw.ui.LocalizedLabel;
import ch.talterio.jfw.gui.ScrollPane;
import ch.talterio.jfw.ui.ToolbarButton;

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
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.text.JTextComponent;

/**
 * Modal dialog for editing the rows of a table, with optional form pages
 * above and below the table.
 */
public class TableEditorDialog extends BaseDialog {
	// A wrapper to keep our code more readable.
	private static final boolean FLAG_ON = true;
	private static final boolean FLAG_OFF = false;
	/**
	 * Passed to insertRow when the model is empty, and compared with the initial cell arguments,
	 * whose value of -1 from the shorter constructors means no cell was requested.
	 */
	public static final int NO_ROW = -1;

	/**
	 * Set only in transposed mode, from the format's template; when it is non-null it fills the
	 * left table beside the row-header list.
	 */
	private ComponentBuilder headerModel;

	/**
	 * The model being edited; inserts, deletes and moves all act on it, and in split mode both
	 * tables show column ranges of it.
	 */
	private ComponentBuilder rowModel;

	/**
	 * Checked for null before refreshes, but initialize dereferences it when the model is not
	 * owned by a Row.
	 */
	private ChangeNotifier listener;

	private ContainerPanel mainPanel = new ContainerPanel();
	private ContainerPanel buttonPanel = new ContainerPanel();
	/**
	 * Both tables are always created, because commitEdits, cancelEdits, the key bindings and
	 * syncRowSelection use headerTable even when it is never shown.
	 */
	private TableComponent headerTable = null;
	private TableComponent dataTable = null;
	/**
	 * Stays null unless a left table is shown; getScrollContainer and filterEvent branch on that.
	 */
	private ScrollPane headerScroll;
	private ScrollPane dataScroll;
	// Container panel for top page.
	private ContainerPanel topPanel = new ContainerPanel();
	private ContainerPanel bottomPanel = new ContainerPanel();
	/**
	 * Holds the insert button after initTables; callers may replace it through setToolbarButton.
	 */
	private ToolbarButton toolbarButton = null;

	/**
	 * Built once by getScrollContainer: either the data pane alone or a panel with the header pane
	 * on the west.
	 */
	private JComponent scrollContainer;

	// Actions
	private EditorHolder insertAction = null;
	/**
	 * The four toolbar actions are created on first use by their getters.
	 */
	private EditorHolder deleteAction = null;
	private EditorHolder moveUpAction = null;
	private EditorHolder moveDownAction = null;

	// Optional page before and after the table.
	// Top page.
	private Form topTemplate = null;
	/**
	 * Created in initTables from the top template and released in close; the bottom fields below
	 * follow the same pattern.
	 */
	private FormInstance topRef = null;
	private ChangeNotifier topEditor = null;
	private int topFlags;
	private int topAlign;

	// Bottom page.
	private Form bottomTemplate = null;
	private FormInstance bottomRef = null;
	private ChangeNotifier bottomEditor = null;
	private int bottomFlags;
	private int bottomAlign;

	/**
	 * -1 keeps the computed height of the data pane; any other value replaces its preferred
	 * height.
	 */
	private int fixedHeight = -1;

	/**
	 * Context node handed to createInstance for the top and bottom page instances.
	 */
	private ModelNode rowType;
	/**
	 * The move-down button; Ctrl+Shift+Tab inside a table moves focus here.
	 */
	private JComponent lastFocus;
	/**
	 * The dialog's default button; Ctrl+Tab inside a table moves focus here.
	 */
	private JComponent firstFocus;

	/**
	 * Despite its name, this map is copied from the data table's original bindings and installed
	 * on the data table; dataInputMap is the copy of the header table's bindings and goes on the
	 * header table.
	 */
	private InputMap headerInputMap;

	private ActionMap headerActionMap;

	private InputMap dataInputMap;

	private ActionMap dataActionMap;

	/**
	 * The UI maps as installed before this dialog changed them; restoreInputMaps puts them back.
	 */
	private InputMap originalDataInputMap;

	private ActionMap originalDataActionMap;

	private InputMap originalHeaderInputMap;

	private ActionMap originalHeaderActionMap;

	/**
	 * Column format of the model; it decides transposition, the header column count, title, footer
	 * and help keys.
	 */
	private ColumnFormat settings;

	/**
	 * Row height shared by both tables and, in transposed mode, the row-header list, so their rows
	 * line up.
	 */
	private int rowHeight;

	/**
	 * Always this dialog; filterEvent uses its screen position to turn event points into screen
	 * points.
	 */
	private TableEditorDialog owner;

	/**
	 * Create a new Table Editor modal dialog
	 */
	public TableEditorDialog(Frame pFrame, ComponentBuilder model,
			ChangeNotifier pListener, String titel) {
		// Uses no top or bottom page; the page alignments default to left for the top and right
		// for the bottom.
		this(pFrame, model, pListener, titel, null, 0, FlowLayout.LEFT, null,
				0, FlowLayout.RIGHT);
	}

	/**
	 * Create a new Table Editor modal dialog
	 */
	public TableEditorDialog(Dialog pDialog, ComponentBuilder pData,
			ChangeNotifier pListener, String pTitle) {
		this(pDialog, pData, pListener, pTitle, null, 0, FlowLayout.LEFT,
				null, 0, FlowLayout.RIGHT);
	}

	/**
	 * Create a new Table Editor modal dialog
	 */
	public TableEditorDialog(Dialog pDialog, ComponentBuilder model,
			ChangeNotifier listener, String title, int columns, int maxrows) {
		this(pDialog, model, listener, title, null, 0, FlowLayout.LEFT, null,
				0, FlowLayout.RIGHT);
	}

	public TableEditorDialog(Dialog pDialog, ComponentBuilder pData,
			ChangeNotifier pListener, String pTitle, String pTopTemplate,
			int pTopFlags, int pTopAlign, String pBottomTemplate,
			int pBottomFlags, int pBottomAlign) {
		// A fixed height of -1 keeps the natural height of the data pane.
		this(pDialog, pData, pListener, pTitle, pTopTemplate, pTopFlags,
				pTopAlign, pBottomTemplate, pBottomFlags, pBottomAlign, -1);
	}
	
	public TableEditorDialog(Dialog pDialog, ComponentBuilder pData,
			ChangeNotifier pListener, String pTitle, String pTopTemplate,
			int pTopFlags, int pTopAlign, String pBottomTemplate,
			int pBottomFlags, int pBottomAlign, int pFixedHeight) {
		// Initial row and column of -1 let selectInitialCell choose the first empty row.
		this(pDialog, pData, pListener, pTitle, pTopTemplate, pTopFlags,
				pTopAlign, pBottomTemplate, pBottomFlags, pBottomAlign, pFixedHeight,-1,-1);
	}

	public TableEditorDialog(Dialog pDialog, ComponentBuilder pData,
			ChangeNotifier pListener, String pTitle, String pTopTemplate,
			int pTopFlags, int pTopAlign, String pBottomTemplate,
			int pBottomFlags, int pBottomAlign, int pFixedHeight, int initialRow, int initialColumn) {
		// The final true argument makes the dialog modal, so the constructor's caller blocks until
		// it closes when shown.
		super(pDialog, pTitle, true);
		// StringUtils is switched off here for the lifetime of the dialog; close switches it on
		// again.
		StringUtils.setActive(FLAG_OFF);
		initialize(pData, pListener, pTitle, pTopTemplate, pTopFlags,
				pTopAlign, pBottomTemplate, pBottomFlags, pBottomAlign, pFixedHeight, initialRow, initialColumn);
	}

	public TableEditorDialog(Frame pFrame, ComponentBuilder pData,
			ChangeNotifier pListener, String pTitle, String pTopTemplate,
			int pTopFlags, int pTopAlign, String pBottomTemplate,
			int pBottomFlags, int pBottomAlign) {
		this(pFrame, pData, pListener, pTitle, pTopTemplate, pTopFlags,
				pTopAlign, pBottomTemplate, pBottomFlags, pBottomAlign, -1);
	}
	
	public TableEditorDialog(Frame pFrame, ComponentBuilder pData,
			ChangeNotifier pListener, String pTitle, String pTopTemplate,
			int pTopFlags, int pTopAlign, String pBottomTemplate,
			int pBottomFlags, int pBottomAlign, int pFixedHeight) {
		this(pFrame, pData, pListener, pTitle, pTopTemplate, pTopFlags,
				pTopAlign, pBottomTemplate, pBottomFlags, pBottomAlign, pFixedHeight, -1,-1);
	}
	
	public TableEditorDialog(Frame pFrame, ComponentBuilder pData,
			ChangeNotifier pListener, String pTitle, String pTopTemplate,
			int pTopFlags, int pTopAlign, String pBottomTemplate,
			int pBottomFlags, int pBottomAlign, int pFixedHeight, int initialRow, int initialColumn) {
		// Frame-owned variant of the full constructor; it calls initialize directly.
		super(pFrame, pTitle, true);
		initialize(pData, pListener, pTitle, pTopTemplate, pTopFlags,
				pTopAlign, pBottomTemplate, pBottomFlags, pBottomAlign, pFixedHeight, initialRow, initialColumn);
	}



	/**
	 * Common initialization for all constructors.
	 */
	private void initialize(ComponentBuilder model,
			ChangeNotifier listener, String pTitle, String topTemplate,
			int topFlags, int topAlign, String bottomTemplate,
			int bottomFlags, int bottomAlign, int pFixedHeight, int initialRow, int initialColumn) {

		// The column format must be fetched first, because the title, tables, actions and tooltips
		// all read it.
		owner = this;
		rowModel = model;
		this.fixedHeight  = pFixedHeight;
		this.listener = listener;
		settings = TaxManager.getInstance().getTaxModelData().getColumnFormat(rowModel);
		// A model owned by a Row uses that row as the context for the page instances; otherwise
		// the listener's form root is used, so a listener is required on that path.
		if (rowModel.getOwner() instanceof Row) {
			rowType = rowModel.getOwner();
		} else {
			rowType = this.listener.getForm().getRootElement();
		}

		// Only a null title is replaced by the format's title; a given title was already passed to
		// the superclass.
		if (pTitle == null) {
			setTitle(settings.getTitle());
		}
		setResizable(true);
		// onOk always returns true, so closing is gated only by close() committing the edits.
		setButtons(OK + HELP);
		firstFocus = getDefaultButton();
		// Assure a valid topForm
		if (topTemplate != null) {
			// Templates are looked up by name; flags and alignment are kept only when a name was
			// given, since initTables decides the layout from these fields.
			this.topTemplate = TaxManager.getInstance().getTaxModelData()
					.getForm(topTemplate);
			this.topFlags = topFlags;
			this.topAlign = topAlign;
		}

		// Assure a valid bottomForm
		if (bottomTemplate != null) {
			this.bottomTemplate = TaxManager.getInstance().getTaxModelData()
					.getForm(bottomTemplate);
			this.bottomFlags = bottomFlags;
			this.bottomAlign = bottomAlign;
		}

		initTables();

		// pack() sizes the dialog to its content; only the width is then clamped to the screen,
		// and the height is left as packed.
		pack();
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		if (getSize().getWidth() > screenSize.getWidth()) {
			setSize((int) screenSize.getWidth(), getSize().height);
		}
		// Runs after packing, so the first editor is started in a laid-out table.
		selectInitialCell(initialRow, initialColumn);
	}

	/**
	 * Before any mouse event reaches the dialog, edits are committed when the click leaves the
	 * cell being edited; if a cell editor refuses its value the event is consumed and the editor
	 * keeps focus.
	 */
	@Override
	protected void filterEvent(Component comp, AWTEvent e) {

		if (e instanceof MouseEvent) {
			MouseEvent mouseEvent = (MouseEvent) e;
				Point p =  mouseEvent.getPoint();
				Point ownerLocation = owner.getLocationOnScreen();
				// The event point is treated as relative to the dialog: with the dialog at (100,
				// 50) on screen, a click at (20, 30) becomes (120, 80).
				Point realP = new Point(ownerLocation.x + p.x, ownerLocation.y + p.y);
			Point location = getScrollContainer().getLocationOnScreen();
			Rectangle rangeRect = new Rectangle(location.x, location.y,
					getScrollContainer().getWidth(), getScrollContainer()
							.getHeight());

			// Do not loose row editing focus by scrolling through the header
			if (headerScroll != null) {
				// A click into the header pane while the data table edits, or into the data pane
				// while the header table edits, would move editing across tables, so it commits
				// first.
				location = headerScroll.getLocationOnScreen();
				Rectangle headerScrollRect = new Rectangle(location.x,
						location.y, this.headerScroll.getWidth(),
						this.headerScroll.getHeight());
				location = dataScroll.getLocationOnScreen();
				Rectangle dataScrollRect = new Rectangle(location.x,
						location.y, this.dataScroll.getWidth(),
						this.dataScroll.getHeight());
				if ((mouseEvent.getClickCount() > 0)&& 
					(((headerScrollRect.contains(realP) && dataTable.isEditing()) || (dataScrollRect.contains(realP) && headerTable.isEditing())))  ) {
					if (!commitEdits()) {
						mouseEvent.consume();
						return;
					}
				}
			}

			// Acts only for events whose source is the dialog itself; a click outside the tables
			// that lands on a focusable non-panel component, such as a button or a page field,
			// commits first, while clicks on bare panels pass through.
			if (!rangeRect.contains(realP)
					&& (comp == (Component) owner)) {
				if (mouseEvent.getClickCount() > 0) {
					Component target = SwingUtilities.getDeepestComponentAt(comp,
							mouseEvent.getPoint().x, mouseEvent.getPoint().y);
					if (!(target instanceof JPanel) && (target instanceof JComponent)
							&& ((JComponent) target).isFocusable()) {
						if (!commitEdits()) {
							mouseEvent.consume();
							return;
						}
					}
				}
			}
		}

		// Every event that was not consumed above still gets the superclass filtering.
		super.filterEvent(comp, e);

	}

	/**
	 * Create the tables used to edit the data.
	 */
	private void initTables() {

		// Builds both tables, their scroll panes, the toolbar, the optional pages and the footer;
		// the top and bottom templates must already be set because the layout depends on them.
		headerTable = new TableComponent();
		dataTable = new TableComponent();

		// Make sure that row selection is
		// syncronized for headerTable and dataTable
		headerTable.getSelectionModel().addListSelectionListener(
				new ListSelectionListener() {

					public void valueChanged(ListSelectionEvent e) {
						syncRowSelection(headerTable);
					}
				});
		dataTable.getSelectionModel().addListSelectionListener(
				new ListSelectionListener() {

					public void valueChanged(ListSelectionEvent e) {
						syncRowSelection(dataTable);
					}
				});
		// Bindings are installed before the tables go into scroll panes and need both tables to
		// exist.
		installKeyBindings();

		dataScroll = new ScrollPane(dataTable);
		dataScroll
				.setVerticalScrollBarPolicy(ScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		// An empty model gets one row so there is always a cell to select and edit when the dialog
		// opens; that row is no change of the user's, so the return stays as changed as it was.
		if (rowModel.getRowCount() == 0) {
			boolean changed = rowModel.getRoot().hasChanged();
			rowModel.insertRow(NO_ROW);
			if (!changed) {
				rowModel.getRoot().clearChanged();
			}
		}

		// The data table must contain the dataColumns and not the headerColumns.
		if ((settings.getHeaderColumnCount() > 0) && !settings.isTransposed()) {
			// The data table shows the columns from the header count on; with a count of 2, model
			// columns 0 and 1 go to the left table and column 2 is data column 0.
			dataTable.setModelRange(rowModel, settings.getHeaderColumnCount(), ColumnKind.DATA_COLUMNS);
		} else {
			dataTable.setModelData(rowModel);
		}
		dataTable.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);

		// line up headerTable with dataTable
		JList rowHeader = null;

		// The data table's row height is copied to the left table so the rows of both line up.
		rowHeight = dataTable.getRowHeight();
		if ((settings.getHeaderColumnCount() > 0) && !settings.isTransposed()) {

			headerTable.setModelRange(rowModel, settings.getHeaderColumnCount(), ColumnKind.HEADER_COLUMNS);
			headerScroll = new ScrollPane(headerTable);
			headerScroll
					.setVerticalScrollBarPolicy(ScrollPane.VERTICAL_SCROLLBAR_NEVER);
			headerScroll
					.setHorizontalScrollBarPolicy(ScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

			// The left table selects whole rows only, and its column widths are fixed.
			headerTable.setRowSelectionAllowed(true);
			headerTable.setColumnSelectionAllowed(false);
			headerTable.getTableHeader().setResizingAllowed(false);
			headerTable.setRowHeight(rowHeight);

			// Scrolling runs one way only: every change of the data pane's vertical bar is copied
			// to the header pane, which shows no vertical bar of its own.
			dataScroll.getVerticalScrollBar().addAdjustmentListener(
					new AdjustmentListener() {

						public void adjustmentValueChanged(AdjustmentEvent e) {
							headerScroll.getVerticalScrollBar().setValue(
									e.getValue());
						}
					});

			// Whenever the data pane's horizontal bar is shown or hidden, the header pane gets or
			// drops one too, so both viewports lose the same height at the bottom and rows stay
			// aligned.
			dataScroll.setHorizontalScrollBar(new HorizontalScrollBar(JScrollBar.HORIZONTAL) {
				public void setVisible(boolean flag) {

					if (flag && !headerScroll.getHorizontalScrollBar().isVisible()) {
						headerScroll.setHorizontalScrollBarPolicy(ScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
						headerScroll.revalidate();
						headerScroll.repaint();
					} else if (!flag && headerScroll.getHorizontalScrollBar().isVisible()) {
						headerScroll.setHorizontalScrollBarPolicy(ScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
						headerScroll.revalidate();
						headerScroll.repaint();
					}
					super.setVisible(flag);
				}});
		} else if (settings.isTransposed()) {
			headerModel = settings.getTemplate();

			// In transposed mode the format's row headers label the table's rows in a disabled
			// list.
			JList rowheader = new JList(settings.getRowHeaders());
			rowheader.setCellRenderer(new RowHeaderRenderer(dataTable));
			rowheader.setEnabled(false);
			ListCellRenderer renderer = rowheader.getCellRenderer();
			// The row height grows to the tallest label: a table row of 16 pixels and a label
			// wanting 34 make every row 34 high.
			for (int i = 0; i < rowheader.getModel().getSize(); ++i) {
				Component comp = renderer.getListCellRendererComponent(rowheader, rowheader.getModel().getElementAt(i), i, false, false);
				rowHeight = Math.max(comp.getPreferredSize().height, rowHeight);
			}
			rowheader.setFixedCellHeight(rowHeight);
			dataTable.setRowHeight(rowHeight);
			// Preferred height is rows times row height plus column header and horizontal bar, so
			// all rows fit; for example 5 × 20 + 22 + 17 = 139.
			dataScroll.setPreferredSize(new Dimension(dataScroll.getPreferredSize().width,dataTable.getRowCount() * rowHeight + dataTable.getTableHeader().getPreferredSize().height + dataScroll.getHorizontalScrollBar().getPreferredSize().height));
			// With a template a second table is shown on the left, carrying the row-header list;
			// otherwise the list becomes the row header of the data pane itself.
			if (headerModel != null) {

				headerTable.setModelData(headerModel);
				headerScroll = new ScrollPane(headerTable);
				headerScroll.setRowHeaderView(rowheader);
				headerScroll
						.setVerticalScrollBarPolicy(ScrollPane.VERTICAL_SCROLLBAR_NEVER);
				headerScroll
						.setHorizontalScrollBarPolicy(ScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
				dataScroll.setHorizontalScrollBarPolicy(ScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);

				// The template table is display only: disabled and with no selection.
				headerTable.setRowSelectionAllowed(false);
				headerTable.setColumnSelectionAllowed(false);
				headerTable.getTableHeader().setResizingAllowed(false);
				headerTable.setEnabled(false);
				headerTable.setRowHeight(rowHeight);

				// Paints cells with the column header's colours, font and border; it serves as the
				// header renderer of both tables so their headings match.
				DefaultTableCellRenderer  renderer2 = new DefaultTableCellRenderer () {
					public Component getTableCellRendererComponent(JTable table, Object object, boolean isSelected, boolean hasFocus, int row, int column) {
						if (table != null) {
							JTableHeader header = table.getTableHeader();
							if (header != null) {
								setForeground(header.getForeground());
								setBackground(header.getBackground());
								setFont(header.getFont());
							}
						}
						// A null value is shown as empty text.
						setText((object == null) ? "" : object.toString());
						setBorder(UIManager.getBorder("TableHeader.cellBorder"));
						return this;
					}
				};
				renderer2.setHorizontalAlignment(SwingConstants.CENTER);
				dataTable.getTableHeader().setDefaultRenderer(renderer2);
				headerTable.getTableHeader().setDefaultRenderer(renderer2);

				// Same one-way vertical scroll sync as in split mode.
				dataScroll.getVerticalScrollBar().addAdjustmentListener(new AdjustmentListener() {
					public void adjustmentValueChanged(AdjustmentEvent e) {
						headerScroll.getVerticalScrollBar().setValue(e.getValue());
					}
				});

				// Same horizontal bar coupling as in split mode.
				dataScroll.setHorizontalScrollBar(new HorizontalScrollBar(JScrollBar.HORIZONTAL) {
					public void setVisible(boolean flag) {
						if (flag && !headerScroll.getHorizontalScrollBar().isVisible()) {
							headerScroll.setHorizontalScrollBarPolicy(ScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
							headerScroll.revalidate();
							headerScroll.repaint();
						} else if (!flag && headerScroll.getHorizontalScrollBar().isVisible()) {
							headerScroll.setHorizontalScrollBarPolicy(ScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
							headerScroll.revalidate();
							headerScroll.repaint();
						}
						super.setVisible(flag);
					}});
			} else {

				dataScroll.setRowHeaderView(rowheader);
			}
		}
		// A fixed height replaces only the preferred height of the data pane; its width is kept.
		if (fixedHeight != -1) {
			dataScroll.setPreferredSize(new Dimension(dataScroll.getPreferredSize().width,this.fixedHeight));
			dataScroll.setSize(dataScroll.getPreferredSize());
		}

		// Buttons sit right-aligned above the table, with a vertical gap of 5 pixels.
		buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 5));
		buttonPanel.add(toolbarButton = new ToolbarButton(getInsertAction()));
		buttonPanel.add(new ToolbarButton(getDeleteAction()));
		buttonPanel.add(new ToolbarButton(getMoveUpAction()));
		// Kept as the backward target of the Ctrl+Shift+Tab focus cycle.
		lastFocus = new ToolbarButton(getMoveDownAction());
		buttonPanel.add(lastFocus);

		// Build the main panel
		mainPanel.setLayout(new BorderLayout());

		// Without pages the toolbar and tables fill the dialog alone.
		if ((topTemplate == null) && (bottomTemplate == null)) {
			ContainerPanel p = new ContainerPanel(
					new BorderLayout());

			p.add(buttonPanel, BorderLayout.NORTH);

			p.add(getScrollContainer(), BorderLayout.CENTER);

			mainPanel.add(p, BorderLayout.CENTER);
		} else {

			// scale the dialog
			ContainerPanel p = new ContainerPanel(
					new BorderLayout());

			// The size starts from the table pane; each page adds its preferred height and may
			// widen it: a 400×200 pane with a 350×120 top page gives 400×320.
			int h = dataScroll.getPreferredSize().height;
			int w = dataScroll.getPreferredSize().width;
			if (topTemplate != null) {
				// The page instance is created with the row type as context and is released again
				// in close.
				topRef = topTemplate.createInstance(null, rowType);
				topEditor = TaxManager.getInstance().createFormPage(topRef,
						topFlags);
				// The page is initialised, its groups are set up and its default field is focused,
				// in that order.
				topEditor.onInit();
				topEditor.initGroups();
				topEditor.focusDefault();

				((DocumentPane) topEditor).setZoom(1.1);

				topPanel.setLayout(new FlowLayout(topAlign, 0, 5));
				topPanel.add(topEditor.getPanel());

				h += topPanel.getPreferredSize().height;
				w = Math.max(w, topPanel.getPreferredSize().width);
				// make the topEditor small
				topPanel.setMinimumSize(new Dimension(topPanel
						.getMinimumSize().width, topPanel
						.getPreferredSize().height + 10));
				// Minimum and maximum heights are both set to the preferred height plus 10 pixels,
				// for layouts that honour them.
				topPanel.setMaximumSize(new Dimension(topPanel.getMaximumSize().width, topPanel.getPreferredSize().height + 10));
			}

			if (bottomTemplate != null) {
				bottomRef = bottomTemplate.createInstance(null, rowType);
				bottomEditor = TaxManager.getInstance().createFormPage(
						bottomRef, bottomFlags);
				// Same setup sequence as the top page.
				bottomEditor.onInit();
				bottomEditor.initGroups();

				bottomEditor.focusDefault();

				((DocumentPane) bottomEditor).setZoom(1.1);

				bottomPanel.setLayout(new FlowLayout(bottomAlign, 0, 5));
				bottomPanel.add(bottomEditor.getPanel());

				h += bottomPanel.getPreferredSize().height;
				w = Math.max(w, bottomPanel.getPreferredSize().width);

				// make the bottomEditor small
				bottomPanel.setMinimumSize(new Dimension(bottomPanel
						.getMinimumSize().width, bottomPanel
						.getPreferredSize().height + 10));
				bottomPanel.setMaximumSize(new Dimension(bottomPanel.getMaximumSize().width, bottomPanel.getPreferredSize().height + 10));
			}

			// The computed size becomes the preferred size of the panel holding the pages and
			// tables, which pack() then uses.
			p.setPreferredSize(new Dimension(w, h));

			if (topTemplate != null) {
				p.add(topPanel, BorderLayout.NORTH);
			}

			ContainerPanel q = new ContainerPanel(
					new BorderLayout());

			q.add(buttonPanel, BorderLayout.NORTH);

			q.add(getScrollContainer(), BorderLayout.CENTER);

			p.add(q, BorderLayout.CENTER);

			if (bottomTemplate != null) {
				p.add(bottomPanel, BorderLayout.SOUTH);
			}

			mainPanel.add(p, BorderLayout.CENTER);
		}
		getContentPane().add(mainPanel, BorderLayout.CENTER);

		// Add footer text
		String footer = settings.getFooter();
		// With a footer, the dialog's south panel is moved to the east of a new panel whose centre
		// holds the footer label.
		if ((footer != null)) {
			LocalizedLabel footerLabel = new LocalizedLabel(footer);
			ContainerPanel c = new ContainerPanel(
					new FlowLayout(FlowLayout.LEFT));
			c.add(footerLabel);
			ContainerPanel s = getSouthPanel();
			this.getContentPane().remove(s);
			ContainerPanel sp = new ContainerPanel(
					new BorderLayout());
			sp.add(c, BorderLayout.CENTER);
			sp.add(s, BorderLayout.EAST);
			this.getContentPane().add(sp, BorderLayout.SOUTH);
		}
	}

    /**
     * Built on first call and cached; the first call must come after initTables has decided
     * whether headerScroll exists, since the choice is not revisited.
     */
    public JComponent getScrollContainer() {
	if (scrollContainer == null) {
			if (headerScroll != null) {
				scrollContainer = new ContainerPanel(
						new BorderLayout());
				scrollContainer.add(headerScroll, BorderLayout.WEST);
				scrollContainer.add(dataScroll, BorderLayout.CENTER);
		} else {
			scrollContainer = dataScroll;
		}
	}
	return scrollContainer;
    }

	public ContainerPanel getBottomPanel() {
		return bottomPanel;
	}

	/**
	 * In transposed mode model rows appear as columns, so the tooltips of this and the other three
	 * actions speak of columns.
	 */
	private EditorHolder getInsertAction() {
		if (insertAction == null) {
			String toolTip = settings.isTransposed() ? "_SpalteEinfuegenToolTip"
					: "_ZeileEinfuegenToolTip";
			insertAction = new EditorHolder(new ImageIcon(ResourceLoader
					.getInstance().getResource("RowInsertBefore24.gif")), toolTip) {

				public void onAction(ActionEvent e) {
					insertRow();
				}
			};
		}
		return insertAction;
	}

	private EditorHolder getDeleteAction() {
		if (deleteAction == null) {
			String toolTip = settings.isTransposed() ? "_SpalteLoeschenToolTip"
					: "_ZeileLoeschenToolTip";
			deleteAction = new EditorHolder(new ImageIcon(ResourceLoader
					.getInstance().getResource("RowDelete24.gif")), toolTip) {

				public void onAction(ActionEvent e) {
					deleteRows();
				}
			};
		}
		return deleteAction;
	}

	private EditorHolder getMoveUpAction() {
		if (moveUpAction == null) {
			String toolTip = settings.isTransposed() ? "_SpalteLinksSchiebenToolTip"
					: "_ZeileAufwaertsSchiebenToolTip";
			moveUpAction = new EditorHolder(new ImageIcon(ResourceLoader.getInstance()
					.getResource("Up24.gif")), toolTip) {

				public void onAction(ActionEvent e) {
					moveSelectedRows(true);
				}
			};
		}
		return moveUpAction;
	}

	private EditorHolder getMoveDownAction() {
		if (moveDownAction == null) {
			String toolTip = settings.isTransposed() ? "_SpalteRechtsSchiebenToolTip"
					: "_ZeileAbwaertsSchiebenToolTip";
			moveDownAction = new EditorHolder(new ImageIcon(ResourceLoader
					.getInstance().getResource("Down24.gif")), toolTip) {

				public void onAction(ActionEvent e) {
					moveSelectedRows(false);
				}
			};
		}
		return moveDownAction;
	}

	/**
	 * Commits first; transposed mode inserts at the selected column, otherwise at the selected
	 * row, either of which may be -1 with no selection. The same cell is then selected and edited,
	 * the model is marked dirty and the listener refreshed.
	 */
	private void insertRow() {

		if (commitEdits()) {

			int rowNr = dataTable.getSelectedRow();
			int colNr = dataTable.getSelectedColumn();
			if (settings.isTransposed()) {
				 rowModel.insertRow(colNr);
			} else {
				 rowModel.insertRow(rowNr);
			}
			dataTable.changeSelection(rowNr, colNr, false, false);
			dataTable.startEditing();

			TaxManager.getInstance().getTaxModel().setDirty(true);
			if (listener != null) {
				listener.refreshAll();
			}
		}
	}

	/**
	 * Inserts a row at the selected row and selects the current cell again.
	 */
	protected void syncSelection() {

		// Inserts at the selected row; selectLastRow clears the selection first, so it passes -1.
		// Unlike insertRow it does not set the model dirty.
		if (commitEdits()) {
			rowModel.insertRow(dataTable.getSelectedRow());
			dataTable.changeSelection(dataTable.getSelectedRow(),dataTable.getSelectedColumn(),false,false);
			if (listener != null) {
				listener.refreshAll();
			}
		}
	}
	
	/**
	 * Deletes the selected rows, or the selected columns in transposed mode, after the user
	 * confirms and the edits commit.
	 */
	private void deleteRows() {

		int[] rowNrs = null;

		if (settings.isTransposed()) {
			rowNrs = dataTable.getSelectedColumns();
		} else {
			rowNrs = dataTable.getSelectedRows();
		}
		int selRow = dataTable.getSelectedRow();
		int selCol = dataTable.getSelectedColumn();
		
		if (rowNrs.length > 0) {

			if (Dialogs.showConfirm(
					"_ProgramName",
					((rowNrs.length > 1) ? "_ConfirmRowsDelete"
							: "_ConfirmRowDelete"), 3, 0) == 0) {

				if (commitEdits()) {

					// delete higher rows first
					for (int i = rowNrs.length - 1; i >= 0; i--) {
						 rowModel.removeRow(rowNrs[i]);
					}

					TaxManager.getInstance().getTaxModel().setDirty(true);
				}
			}
			// This part runs whether or not anything was removed; it clamps the selection to the
			// new size: 5 rows with row 4 selected, minus 2 rows, gives row 2.
			if (listener != null) {
				listener.clearForGroup(rowModel);
			}

			if (settings.isTransposed()) {
				if (dataTable.getColumnCount() < selCol + 1) {
					selCol = dataTable.getColumnCount() - 1;
				}
			} else {
				if (dataTable.getRowCount() < selRow + 1) {
					selRow = dataTable.getRowCount() - 1;
				}
			}
			dataTable.changeSelection(selRow, selCol, false, false);
			dataTable.startEditing();			
		}
	}

	/**
	 * Moves the selected block one step, upward when backwards is true. JTable's selection mode
	 * here allows one interval only, so the block is contiguous and its first and last index
	 * describe it.
	 */
	private void moveSelectedRows(boolean backwards) {
		int[] rowNrs = null;

		if (settings.isTransposed()) {
			rowNrs = dataTable.getSelectedColumns();
		} else {
			rowNrs = dataTable.getSelectedRows();
		}
		int selRow = dataTable.getSelectedRow();
		int selCol = dataTable.getSelectedColumn();
		// commitEdits runs even when nothing is selected, because it is evaluated first.
		boolean moveable = commitEdits() && (rowNrs.length > 0);

		if (moveable) {
			if (backwards) {
				// A block already at either edge does not move: with 5 rows, selecting [3, 4] and
				// moving down stops here.
				moveable = rowNrs[0] > 0;
			} else {
				moveable = rowNrs[rowNrs.length - 1] < (rowModel
						.getRowCount() - 1);
			}
		}

		if (moveable) {

			int amount = 1;
			if (backwards) {
				amount = -1;
			}

			// The selection is shifted before moveRows; for [2, 3] moving up it becomes 1..2, and
			// moveRows(2, 3, 1) moves the rows there.
			if (settings.isTransposed()) {
				dataTable.getColumnModel().getSelectionModel()
						.setSelectionInterval(rowNrs[0] + amount,
								rowNrs[rowNrs.length - 1] + amount);
			} else {
				dataTable.getSelectionModel().setSelectionInterval(
						rowNrs[0] + amount, rowNrs[rowNrs.length - 1] + amount);
			}

			rowModel.moveRows(rowNrs[0], rowNrs[rowNrs.length - 1], rowNrs[0]
					+ amount);

			if (listener != null) {
				listener.refreshAll();
			}

			TaxManager.getInstance().getTaxModel().setDirty(true);

			// changeSelection collapses the column selection to one column, so in transposed mode
			// the shifted interval is set again after it.
			if (settings.isTransposed()) {
				dataTable.changeSelection(selRow, selCol + amount, false, false);

				dataTable.getColumnModel().getSelectionModel()
						.setSelectionInterval(rowNrs[0] + amount,
								rowNrs[rowNrs.length - 1] + amount);
			}
			dataTable.startEditing();			
		}
	}

	/**
	 * Removes empty rows from the end only, down to the minimum count, and stops at the first
	 * non-empty one: 6 rows with min 1 and rows 4 and 5 empty leave 4 rows.
	 */
	private void removeEmptyRows() {

		if (commitEdits()) {
			// remove empty rows from end; they hold nothing, so the return stays as changed as it was.
			boolean changed = rowModel.getRoot().hasChanged();
			while (rowModel.getRowCount() > rowModel.getMinRowCount()) {
				Row row = rowModel.getRowAt(rowModel.getRowCount() - 1);
				if (row.isEmpty()) {
					 rowModel.removeRow(rowModel.getRowCount() - 1);

					if (listener != null) {
						listener.clearForGroup(rowModel);
					}
				} else {
					break;
				}
			}
			if (!changed) {
				rowModel.getRoot().clearChanged();
			}
		}
	}

	/**
	 * The first argument is used as the column, counted over header and data columns, and the
	 * second as the row. Transposed mode always starts at cell 0,0; with no row given, the first
	 * empty row is edited, or a new row is appended if none is empty.
	 */
	private void selectInitialCell(int row, int col) {
		dataTable.requestFocusInWindow();
		final int cRow;
		if (row == NO_ROW) {
			cRow = 0;
		} else {
			cRow = row;
		}
		if (settings.isTransposed()) {
			dataTable.changeSelection(0, 0, false, false);
			dataTable.startEditing();
			// Focus and text selection wait for invokeLater, so the editor started above is in
			// place when they run.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					dataTable.getEditorComponent().requestFocus();
					focusEditor(dataTable.getEditorComponent());
				}
			});
		} else if ((col == NO_ROW)) {
			boolean empty = false;
			for (int i = 0; i < rowModel.getRowCount(); i++) {
				Row row1 = rowModel.getRowAt(i);
				empty = row1.isEmpty();
				if (empty) {
					final int cRow1 = i;
					if (settings.getHeaderColumnCount() > 0) {
						// The column falls in the left table when it is below the header count;
						// with a count of 2, column 3 becomes data column 1.
						if (cRow < settings.getHeaderColumnCount()) {
							headerTable.changeSelection(cRow1, cRow, false, false);
							headerTable.startEditing();
							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									headerTable.getEditorComponent().requestFocus();
									focusEditor(headerTable.getEditorComponent());
								}
							});
						} else {
							dataTable.changeSelection(cRow1, cRow - settings.getHeaderColumnCount(), false, false);
							dataTable.startEditing();
							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									dataTable.getEditorComponent().requestFocus();
									focusEditor(dataTable.getEditorComponent());
								}
							});
						}
					} else {
					dataTable.changeSelection(cRow1, cRow, false, false);
					dataTable.startEditing();
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							dataTable.getEditorComponent().requestFocus();
							focusEditor(dataTable.getEditorComponent());
						}
					});
					}
					break;
				}
			}
			// No empty row was found, so a new row is appended and edited.
			if (!empty) {
				selectLastRow(cRow);
			}
		} else {
			// the column counts over header and data columns together, as above
			final TableComponent target = cRow < settings.getHeaderColumnCount() ? headerTable : dataTable;
			// With a row given, the same column split picks the table and the second argument is
			// used as the row.
			target.changeSelection(col, target == dataTable ? cRow - settings.getHeaderColumnCount() : cRow, false, false);
			target.startEditing();
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					target.getEditorComponent().requestFocus();
					focusEditor(target.getEditorComponent());
				}
			});
		}
	}

	/**
	 * Appends a new row and starts editing it at column row1, counted over header and data columns
	 * together; a column of the header part is edited in the header table.
	 */
	private void selectLastRow(int row1) {
		// The selection is cleared first so syncSelection inserts with -1 before the last row is
		// selected. The new cell's text is not selected here, since focusEditor is not called.
		TableComponent target = dataTable;
		int row;
		if (row1 == NO_ROW) {
			row = 0;
		} else {
			row = row1;
		}
		dataTable.clearSelection();
		syncSelection();
		if (!settings.isTransposed() && (settings.getHeaderColumnCount() > 0)) {
			if (row < settings.getHeaderColumnCount()) {
				target = headerTable;
			} else {
				row -= settings.getHeaderColumnCount();
			}
		}
		final TableComponent target1 = target;
		// The new row is taken to be the last one in the model.
		target1.changeSelection(rowModel.getRowCount() - 1, row, false, false);
		target1.startEditing();
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				target1.getEditorComponent().requestFocus();
			}
		});
		
	}

	/**
	 * Copies each map's own entries into a fresh map with the same parent, so the later puts do
	 * not alter the map the UI installed. The copies cross over: headerInputMap copies the data
	 * table's bindings and dataInputMap the header table's.
	 */
	private void copyInputMaps() {
		headerInputMap = new InputMap();
		headerInputMap.setParent(originalDataInputMap.getParent());
		KeyStroke[] keys = originalDataInputMap.allKeys();
		for (int i = 0; i < keys.length; i++) {
			headerInputMap.put(keys[i], originalDataInputMap.get(keys[i]));
		}

		dataInputMap = new InputMap();
		dataInputMap.setParent(originalHeaderInputMap.getParent());
		keys = originalHeaderInputMap.allKeys();
		for (int i = 0; i < keys.length; i++) {
			dataInputMap.put(keys[i], originalHeaderInputMap.get(keys[i]));
		}

		headerActionMap = new ActionMap();
		headerActionMap.setParent(originalDataActionMap.getParent());
		Object[] keys1 = originalDataActionMap.allKeys();
		for (int i = 0; i < keys1.length; i++) {
			headerActionMap.put(keys1[i], originalDataActionMap.get(keys1[i]));
		}
		dataActionMap = new ActionMap();
		dataActionMap.setParent(originalHeaderActionMap.getParent());
		keys1 = originalHeaderActionMap.allKeys();
		for (int i = 0; i < keys1.length; i++) {
			dataActionMap.put(keys1[i], originalHeaderActionMap.get(keys1[i]));
		}
	}

	/**
	 * Replaces the UI input and action maps of both tables. Ctrl+Tab and Ctrl+Shift+Tab leave the
	 * table toward the buttons, while Enter, previous-cell and row moves are wrapped so they can
	 * cross between the two tables.
	 */
	private void installKeyBindings() {
		// Save the original InputMap and ActionMap objects.
		originalDataInputMap = SwingUtilities.getUIInputMap(dataTable,
				JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		originalDataActionMap = ((JComponent) dataTable).getActionMap();
		originalHeaderInputMap = SwingUtilities.getUIInputMap(headerTable,
				JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		originalHeaderActionMap = ((JComponent) headerTable).getActionMap();

		copyInputMaps();

		headerInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB,
				InputEvent.CTRL_MASK), "focusCycleForward");
		headerInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB,
				InputEvent.CTRL_MASK | InputEvent.SHIFT_MASK),
				"focusCycleBackward");
		dataInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB,
				InputEvent.CTRL_MASK), "focusCycleForward");
		dataInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB,
				InputEvent.CTRL_MASK | InputEvent.SHIFT_MASK),
				"focusCycleBackward");

		headerActionMap.put("focusCycleForward",
				new FocusCycleAction(FLAG_ON));
		headerActionMap.put("focusCycleBackward", new FocusCycleAction(
				FLAG_OFF));
		dataActionMap.put("focusCycleForward",
				new FocusCycleAction(FLAG_ON));
		dataActionMap
				.put("focusCycleBackward", new FocusCycleAction(FLAG_OFF));

		headerInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),
				"selectNextColumnCell");
		dataInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),
				"selectNextColumnCell");
		// Each wrapper is given the table its map is installed on, together with the default
		// action it wraps; actions missing from the UI map arrive as null and the wrappers then do
		// nothing.
		Action action = headerActionMap.get("selectNextColumnCell");
		NextCellAction a = new NextCellAction(dataTable, action);
		headerActionMap.put("selectNextColumnCell", a);
		action = dataActionMap.get("selectNextColumnCell");
		a = new NextCellAction(headerTable, action);
		dataActionMap.put("selectNextColumnCell", a);

		action = headerActionMap.get("selectPreviousColumnCell");
		// false stops the previous-column move from simply wrapping, so it can step into the other
		// table; the row moves below pass true and always delegate.
		NavigationAction na = new NavigationAction(dataTable, action, false);
		headerActionMap.put("selectPreviousColumnCell", na);
		action = dataActionMap.get("selectPreviousColumnCell");
		na = new NavigationAction(headerTable, action, false);
		dataActionMap.put("selectPreviousColumnCell", na);

		action = headerActionMap.get("selectPreviousRow");
		na = new NavigationAction(dataTable, action, true);
		headerActionMap.put("selectPreviousRow", na);
		action = dataActionMap.get("selectPreviousRow");
		na = new NavigationAction(headerTable, action, true);
		dataActionMap.put("selectPreviousRow", na);

		action = headerActionMap.get("selectNextRow");
		na = new NavigationAction(dataTable, action, true);
		headerActionMap.put("selectNextRow", na);
		action = dataActionMap.get("selectNextRow");
		na = new NavigationAction(headerTable, action, true);
		dataActionMap.put("selectNextRow", na);

		action = headerActionMap.get("selectFirstRow");
		na = new NavigationAction(dataTable, action, true);
		headerActionMap.put("selectFirstRow", na);
		action = dataActionMap.get("selectFirstRow");
		na = new NavigationAction(headerTable, action, true);
		dataActionMap.put("selectFirstRow", na);

		action = headerActionMap.get("selectLastRow");
		na = new NavigationAction(dataTable, action, true);
		headerActionMap.put("selectLastRow", na);
		action = dataActionMap.get("selectLastRow");
		na = new NavigationAction(headerTable, action, true);
		dataActionMap.put("selectLastRow", na);

		SwingUtilities.replaceUIInputMap(dataTable,
				JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, headerInputMap);
		SwingUtilities.replaceUIActionMap(dataTable, headerActionMap);
		SwingUtilities.replaceUIInputMap(headerTable,
				JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, dataInputMap);
		SwingUtilities.replaceUIActionMap(headerTable, dataActionMap);

		// Empty traversal key sets keep Tab and Shift+Tab from moving focus out of the tables, so
		// the tables' own key bindings handle them.
		HashSet forwardKeys = new HashSet();
		dataTable.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, forwardKeys);

		HashSet forwardKeys1 = new HashSet();
		headerTable.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, forwardKeys1);

		HashSet backwardKeys = new HashSet();
		dataTable.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, backwardKeys);

		HashSet backwardKeys2 = new HashSet();
		headerTable.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, backwardKeys2);
	}

	/**
	 * Puts back the maps saved in installKeyBindings; destruct calls it before destroying the
	 * tables.
	 */
	private void restoreInputMaps() {
		// Restore the original InputMap and ActionMap objects.
		SwingUtilities.replaceUIInputMap(dataTable,
				JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, originalDataInputMap);
		SwingUtilities.replaceUIActionMap(dataTable, originalDataActionMap);
		SwingUtilities.replaceUIInputMap(headerTable,
				JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, originalHeaderInputMap);
		SwingUtilities.replaceUIActionMap(headerTable, originalHeaderActionMap);
	}

	/**
	 * Stopt die Eingaben
	 * 
	 */
	private boolean commitEdits() {

		// The data table is committed first and the header table only if that succeeded; false
		// means an editor refused its value and is still editing.
		boolean ok = true;
		if (dataTable.isEditing()) {
			ok = dataTable.getCellEditor().stopCellEditing();
		}
		if (ok){
			if (headerTable.isEditing()) {
			    ok = headerTable.getCellEditor().stopCellEditing();
			}
		}
		return ok;
	}

	/**
	 * Breche alle Eingaben ab.
	 * 
	 */
	private void cancelEdits() {

		// Discards any open cell edit in both tables, so the help request does not leave an editor
		// running.
		if (dataTable.isEditing()) {
			dataTable.getCellEditor().cancelCellEditing();
		}
		if (headerTable.isEditing()) {
			headerTable.getCellEditor().cancelCellEditing();
		}
	}

	/**
	 * Always allows closing; close() decides whether the dialog actually closes.
	 */
	@Override
	public boolean onOk() {

		return true;
	}

	/**
	 * Help keys are added from most to least specific: the format's key, then the form name joined
	 * with the form id, then the form name alone.
	 */
	public boolean onHelp() {
		cancelEdits();
		HelpRequest request = new HelpRequest(settings.getHelpContext());
		String key=settings.getHelpKey();
        if (key != null) {
            request.add(key);
        }
        // The string concatenation is only null without a listener; then these keys are left out.
        key = (listener == null) ? null : listener.getForm().getDefinition().getName()+""+listener.getFormId();
        if (key != null) {
            request.add(key);
        }
        key = (listener == null) ? null : listener.getForm().getDefinition().getName();
        if (key != null) {
            request.add(key);
        }
		TaxManager.getInstance().showHelp(request);

		return true;
	}

	/**
	 * The dialog stays open while an editor refuses its value. Otherwise trailing empty rows are
	 * removed and each page is finished, destroyed and its instance released before the superclass
	 * closes.
	 */
	@Override
	public void close() {

		if (commitEdits()) {
			removeEmptyRows();
			if (topTemplate != null) {
				topEditor.finish();
				topEditor.destruct();
				topEditor = null;
				TaxManager.getInstance().getTaxModelData().releaseFormInstance(
						topRef);
				topRef = null;
				topTemplate = null;
			}

			if (bottomTemplate != null) {
				bottomEditor.finish();
				bottomEditor.destruct();
				bottomEditor = null;
				TaxManager.getInstance().getTaxModelData().releaseFormInstance(
						bottomRef);
				bottomRef = null;
				bottomTemplate = null;
			}
			StringUtils.setActive(FLAG_ON);
			super.close();
		}
	}

	public int getSelectedRow() {

		// The row index in the data table; in split mode the left table shows the same row.
		return dataTable.getSelectedRow();
	}

	public TableComponent getTable() {

		return dataTable;
	}

	public ToolbarButton getToolbarButton() {
		return toolbarButton;
	}

	public void setToolbarButton(ToolbarButton button) {
		toolbarButton = button;
	}

	/**
	 * Selects the given cell of the data table and starts editing it.
	 * 
	 * @param row
	 *            the row
	 * @param col
	 *            the column
	 */
	public void selectCell(final int row, final int col) {

		// Does nothing if an open editor refuses its value; otherwise the given data table cell is
		// selected and edited.
		if (commitEdits()) {
			dataTable.changeSelection(row, col, false, false);
			dataTable.startEditing();
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					dataTable.getEditorComponent().requestFocus();
				}
			});
		}
	}

	@Override
	public void destruct() {

		// The original maps go back before the tables are destroyed.
		restoreInputMaps();
		headerTable.destruct();
		dataTable.destruct();
		super.destruct();
	}

	/**
	 * Unwraps holder, wrapper and editable combo box down to the text component and selects all
	 * its text. Resetting the text to itself may mark the outer component dirty, so its dirty flag
	 * is saved first and restored afterwards.
	 */
	private void focusEditor(Component editor) {
		if (editor instanceof ComponentHolder) {
			editor = ((ComponentHolder) editor).getInnerComponent();
		}
		Component saveEditor=editor;
		boolean dirty=false;
		if ((Object) editor instanceof EditorWrapper) {
			editor = ((EditorWrapper) (Object) editor).getEditor();
		}

		if (editor instanceof JComboBox) {
			if (((JComboBox) editor).isEditable()) {
				editor = ((JComboBox) editor).getEditor()
						.getEditorComponent();
			}
		}
		if (editor instanceof JTextComponent) {
			if (saveEditor instanceof DirtyComponent){
				dirty = ((DirtyComponent)saveEditor).isDirty();
			}
			((JTextComponent) editor).setText(((JTextComponent) editor).getText());
			((JTextComponent) editor).selectAll();
			if (saveEditor instanceof DirtyComponent){
				((DirtyComponent)saveEditor).setDirty(dirty);
			}
		}
	}

	/**
	 * Acts only when two tables may be shown. The sender's row is copied to the other table, and a
	 * row of -1, meaning no selection, is never copied.
	 */
	private void syncRowSelection(TableComponent sender) {

		if (settings.isTransposed() || settings.getHeaderColumnCount() > 0) {
			int trow = headerTable.getSelectedRow();
			int brow = dataTable.getSelectedRow();
			if (trow != brow) {
				if ((sender == dataTable) && (brow > -1)) {
					headerTable.changeSelection(brow, -1, false, false);
				} else if ((sender == headerTable) && (trow > -1)) {
					dataTable.changeSelection(trow, -1, false, false);
				}
			}
		}
	}

	/**
	 * Enter handler. After the last data column it moves to the next row: on the last row a new
	 * row is appended, and with header columns editing continues in the left table's first column.
	 * After the last header column it moves to data column 0 of the same row.
	 */
	private class NextCellAction extends AbstractAction {

		private Action action;

		private TableComponent table;

		public NextCellAction(TableComponent t, Action a) {

			table = t;
			action = a;
		}

		public void actionPerformed(final ActionEvent ev) {

			// A null wrapped action makes Enter do nothing at all.
			if (action != null) {
				if (!settings.isTransposed() && (table == dataTable)
						&& (table.getSelectedColumn() == (table.getColumnCount() - 1))) {
					if (table.getSelectedRow() == (table.getRowCount() - 1)) {
						// Column 0 is counted over both tables, so with header columns the new row
						// starts in the left table.
						selectLastRow(0);
					} else {
						if (settings.getHeaderColumnCount() > 0) {
							if (commitEdits()) {
								SwingUtilities.invokeLater(new Runnable() {
									public void run() {
										headerTable.changeSelection(headerTable
												.getSelectedRow() + 1, 0, false,
												false);

										headerTable.startEditing();
										Component editor = headerTable
												.getEditorComponent();
										focusEditor(editor);
									}
								});
							}
						} else {
							// Without header columns the default action wraps to the next row; the
							// selection is cleared first and editing restarted after it.
							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									table.clearSelection();
									action.actionPerformed(ev);
									table.startEditing();
									Component editor = table.getEditorComponent();
									focusEditor(editor);
								}
							});
						}
					}
				} else if ((settings.getHeaderColumnCount() > 0) && (table == headerTable)
						&& (headerTable.getSelectedColumn() == (headerTable
								.getColumnCount() - 1))) {
					// Beim Wechsel vom letzten Header-Feld geht es in das
					// erste Datenfeld derselben Zeile
					if (commitEdits()) {
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								dataTable.changeSelection(dataTable
										.getSelectedRow(), 0, false, false);

								dataTable.startEditing();
								Component editor = dataTable.getEditorComponent();
								focusEditor(editor);
							}
						});
					}
				} else {
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							table.clearSelection();
							action.actionPerformed(ev);
							table.startEditing();
							Component editor = table.getEditorComponent();
							focusEditor(editor);
						}
					});
				}
			}
		}
	}

	/**
	 * Wraps a default navigation action. Row moves, and tables without header columns, simply
	 * delegate; a previous-column move at column 0 jumps to the other table.
	 */
	private class NavigationAction extends AbstractAction {

		private Action action;

		private TableComponent table;

		private boolean wrap;

		public NavigationAction(TableComponent t, Action a, boolean w) {

			table = t;
			action = a;
			wrap = w;
		}

		public void actionPerformed(final ActionEvent ev) {

			if (action != null) {
				if (wrap || (settings.getHeaderColumnCount() <= 0)) {
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							table.clearSelection();
							action.actionPerformed(ev);
							    table.startEditing();
								Component editor = table.getEditorComponent();
								focusEditor(editor);
						}
					});
				} else {
					// From data column 0 the last header column of the same row is edited.
					if ((table == dataTable) && (table.getSelectedColumn() == 0)) {
						if (commitEdits()) {
							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									headerTable.changeSelection(headerTable
											.getSelectedRow(), settings.getHeaderColumnCount() - 1, false,
											false);
									headerTable.startEditing();
									Component editor = headerTable.getEditorComponent();
									focusEditor(editor);
								}
							});
						}
					} else if ((table == headerTable)
							&& (table.getSelectedColumn() == 0)) {
						// Vom ersten Header-Feld geht es in das letzte Datenfeld der vorherigen Zeile
						if (commitEdits()) {
							// From header column 0 the last data column of the previous row is
							// edited; from row 0 it wraps to the last row.
							int r = dataTable.getSelectedRow() - 1;
							if (r < 0) {
								r = dataTable.getRowCount() - 1;
							}
							final int row=r;
								SwingUtilities.invokeLater(new Runnable() {
									public void run() {
										dataTable.changeSelection(row,dataTable.getColumnCount()-1, false, false);

										dataTable.startEditing();
										Component editor = dataTable.getEditorComponent();
										focusEditor(editor);
									}
								});
							}
						}
					else {
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								table.clearSelection();
								action.actionPerformed(ev);
								table.startEditing();
								Component editor = table.getEditorComponent();
								focusEditor(editor);
							}
						});
					}
				}
			}
		}
	}

	/**
	 * Ctrl+Tab moves forward to the default button and Ctrl+Shift+Tab backward to the move-down
	 * button, each only after edits commit.
	 */
	private class FocusCycleAction extends AbstractAction {

		boolean forward = FLAG_OFF;

		public FocusCycleAction(boolean forward) {

			this.forward = forward;
		}

		public void actionPerformed(ActionEvent ev) {

			if (forward) {
				if (commitEdits()) {
					firstFocus.requestFocus();
				}
			} else {
				if (commitEdits()) {
					lastFocus.requestFocus();
				}
			}
		}
	}
	
}
