/*
 * Opens a resizable dialog for editing the rows of a TaxTable model. The constructors call
 * initialize. It builds the tables, key bindings, scroll panes, tool buttons, optional embedded
 * top and bottom forms and footer, then packs the dialog and places the caret in a starting cell.
 * A scrolling data table is always shown. A second table is shown beside it when columns are
 * pinned, or when a transposed table has a row source. Every insert, delete or move first commits
 * any open cell edit, then changes the model, marks the document dirty and notifies the owning
 * FormView. The tables' key bindings are replaced with copies that move the caret across both
 * tables, and destruct puts the default bindings back.
 */
package ch.talterio.jastine.ui;

import ch.talterio.jastine.model.ColumnAnchor;
import ch.talterio.jastine.model.FormDefinition;
import ch.talterio.jastine.model.FormInstance;
import ch.talterio.jastine.model.StaticElements;
import ch.talterio.jastine.model.TableSettings;
import ch.talterio.jastine.model.TaxRow;
import ch.talterio.jastine.model.TaxTable;
import ch.talterio.jastine.HelpTopics;
import ch.talterio.jastine.JastineContext;
import ch.talterio.jfw.Application;
import ch.talterio.jfw.MessageBox;
import ch.talterio.jfw.gui.BaseDialog;
import ch.talterio.jfw.gui.BasePanel;
import ch.talterio.jfw.gui.DirtyComponent;
import ch.talterio.jfw.gui.FieldWrapper;
import ch.talterio.jfw.gui.ScrollBar;
import ch.talterio.jfw.gui.ScrollPane;
import ch.talterio.jfw.gui.TextLabel;
import ch.talterio.jfw.gui.ToolAction;
import ch.talterio.jfw.gui.ToolButton;
import ch.talterio.jfw.util.ActivityState;

import java.awt.AWTEvent;
import java.awt.AWTKeyStroke;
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
import java.util.Set;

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

/**
 * Dialog state is shared by the two tables and the inner action classes. Selection is kept in step
 * between the tables, and any structural change is gated by commitEditing, so an invalid cell
 * value blocks it.
 */
public class EditTableDialog
	extends BaseDialog {
	private final static boolean unusedFlag = false;
	private final static boolean flagTrue = true;
	/**
	 * Passed to insertRowAt when the model has no rows, so binding and initial selection always
	 * see at least one row.
	 */
	public static final int NO_ROW = -1;
	/**
	 * Row source taken from the schema for transposed tables; when it is not null it is bound to
	 * nbrTable instead of the data.
	 */
	private TaxTable pivotData;
	/**
	 * The model being edited; inserts, removals and moves all go straight to it and the tables
	 * only display it.
	 */
	private TaxTable dataModel;

	/**
	 * Form that opened the dialog; it is refreshed or told about row changes after edits, and its
	 * host supplies the help topics.
	 */
	private FormView owner;
	private BasePanel mainPanel = new BasePanel();
	private BasePanel buttonPanel = new BasePanel();

// dataTable shows the data; nbrTable shows the pinned columns, or the row source of a transposed table.
// Without either, only dataTable is shown.
	private DataTable nbrTable = null;
	/**
	 * Both tables are always created in buildComponents, even when only dataTable is shown, so
	 * commitEditing, cancelEditing and syncSelection can query nbrTable without a null check.
	 */
	private DataTable dataTable = null;
	/**
	 * Stays null unless the second table is displayed; getScrollArea and processDialogEvent use
	 * that to choose the one-table or two-table layout.
	 */
	private ScrollPane nbrScroll;
	private ScrollPane dataScroll;

	private BasePanel topPanel = new BasePanel();
	private BasePanel bottomPanel = new BasePanel();

	/**
	 * Holds the insert button created in buildComponents; callers may replace it through
	 * setToolbarButton.
	 */
	private ToolButton toolbarButton = null;
	/**
	 * Built lazily by getScrollArea and then reused, so the same component is returned for layout
	 * and for mouse hit tests.
	 */
	private JComponent scrollArea;
	/**
	 * Each tool action is created on first request; its tool tip key depends on whether the table
	 * is transposed.
	 */
	private ToolAction insertAction = null;
	private ToolAction deleteAction = null;
	private ToolAction moveUpAction = null;
	private ToolAction moveDownAction = null;

	/**
	 * Embedded form above the table; topRef stays null when no form name is given, and close uses
	 * that null to skip teardown.
	 */
	private FormDefinition topRef = null;
	private FormInstance topSpec = null;
	private FormView topEditor;
	private int topColumn;
	/**
	 * Passed as the FlowLayout alignment of topPanel.
	 */
	private int topAlign;

	private FormDefinition bottomRef = null;
	private FormInstance bottomSpec = null;
	private FormView bottomEditor;
	private int bottomColumn;
	private int bottomAlign;

	/**
	 * Height in pixels forced onto dataScroll; -1 keeps the height computed from the rows.
	 */
	private int preferredHeight = -1;

	/**
	 * Elements passed to the embedded forms when they are instantiated: the row itself when the
	 * model's definition is a TaxRow, otherwise the owner's host elements.
	 */
	private StaticElements context;
	/**
	 * Receives focus on Ctrl+Shift+Tab; set to the move-down button once the buttons exist.
	 */
	private JComponent backwardFocusTarget;
	/**
	 * Receives focus on Ctrl+Tab; set to the dialog's first focus component during initialize.
	 */
	private JComponent forwardFocusTarget;

	/**
	 * Working maps installed on the tables; they start as copies of the defaults below and then
	 * get this dialog's bindings.
	 */
	private InputMap mainInputMap;
	private ActionMap mainActionMap;
	private InputMap nbrInputMap;
	private ActionMap nbrActionMap;

	/**
	 * The tables' maps as found before setupKeyBindings replaced them; restoreUiMaps installs them
	 * again.
	 */
	private InputMap defaultMainInputMap;
	private ActionMap defaultMainActionMap;
	private InputMap defaultNbrInputMap;
	private ActionMap defaultNbrActionMap;

	/**
	 * Settings looked up for the model; they decide pinned columns, transposition, title, footer
	 * and help.
	 */
	private TableSettings schema;
	/**
	 * Row height shared by both tables so that their rows line up; in transposed mode it grows to
	 * fit the tallest row label.
	 */
	private int rowHeight;
	/**
	 * Reference to this dialog, used where the code compares event sources against the dialog.
	 */
	private EditTableDialog self;

	/**
	 * Opens a plain table with no embedded forms, no height override and an automatic starting
	 * cell.
	 */
	public EditTableDialog(Frame owner, TaxTable dataModel, FormView formOwner, String title) {
		this(owner, dataModel, formOwner, title, null, 0, 0, null, 0, 2);
	}

	public EditTableDialog(Dialog owner, TaxTable dataModel, FormView formOwner, String title) {
		this(owner, dataModel, formOwner, title, null, 0, 0, null, 0, 2);
	}

	/**
	 * Delegates to the full Dialog-owned constructor with no embedded forms and default layout
	 * values.
	 */
	public EditTableDialog(Dialog owner, TaxTable dataModel, FormView formOwner, String title,
												 int topFormColumn, int topRowAnchor) {
		this(owner, dataModel, formOwner, title, null, 0, 0, null, 0, 2);
	}

	/**
	 * Delegates with no height override (-1).
	 */
	public EditTableDialog(Dialog owner,
												 TaxTable dataModel,
												 FormView formOwner,
												 String title,
												 String topFormName,
												 int topFormColumn,
												 int topRowAnchor,
												 String bottomFormName,
												 int bottomFormColumn,
												 int bottomRowAnchor) {
		this(owner, dataModel, formOwner, title, topFormName, topFormColumn, topRowAnchor, bottomFormName,
		     bottomFormColumn, bottomRowAnchor, -1);
	}

	/**
	 * Delegates with no starting cell, so selectInitialCell picks one.
	 */
	public EditTableDialog(Dialog owner,
												 TaxTable dataModel,
												 FormView formOwner,
												 String title,
												 String topFormName,
												 int topFormColumn,
												 int topRowAnchor,
												 String bottomFormName,
												 int bottomFormColumn,
												 int bottomRowAnchor,
												 int preferredHeight) {
		this(owner, dataModel, formOwner, title, topFormName, topFormColumn, topRowAnchor, bottomFormName,
		     bottomFormColumn, bottomRowAnchor, preferredHeight, -1, -1);
	}

	/**
	 * Full Dialog-owned constructor. It marks ActivityState inactive before building the dialog,
	 * and close sets it active again once the dialog is allowed to close.
	 */
	public EditTableDialog(Dialog owner,
												 TaxTable dataModel,
												 FormView formOwner,
												 String title,
												 String topFormName,
												 int topFormColumn,
												 int topRowAnchor,
												 String bottomFormName,
												 int bottomFormColumn,
												 int bottomRowAnchor,
												 int preferredHeight,
												 int selectedColumn,
												 int selectedRow) {
		super(owner, title, flagTrue);
		ActivityState.setActive(false);
		initialize(dataModel, formOwner, title, topFormName, topFormColumn, topRowAnchor, bottomFormName,
		           bottomFormColumn, bottomRowAnchor, preferredHeight, selectedColumn, selectedRow);
	}

	/**
	 * Frame-owned variant; it chains like the Dialog versions but does not change ActivityState
	 * itself.
	 */
	public EditTableDialog(Frame owner,
												 TaxTable dataModel,
												 FormView formOwner,
												 String title,
												 String topFormName,
												 int topFormColumn,
												 int topRowAnchor,
												 String bottomFormName,
												 int bottomFormColumn,
												 int bottomRowAnchor) {
		this(owner, dataModel, formOwner, title, topFormName, topFormColumn, topRowAnchor, bottomFormName,
		     bottomFormColumn, bottomRowAnchor, -1);
	}

	public EditTableDialog(Frame owner,
												 TaxTable dataModel,
												 FormView formOwner,
												 String title,
												 String topFormName,
												 int topFormColumn,
												 int topRowAnchor,
												 String bottomFormName,
												 int bottomFormColumn,
												 int bottomRowAnchor,
												 int preferredHeight) {
		this(owner, dataModel, formOwner, title, topFormName, topFormColumn, topRowAnchor, bottomFormName,
		     bottomFormColumn, bottomRowAnchor, preferredHeight, -1, -1);
	}

	/**
	 * Full Frame-owned constructor; same setup as the Dialog version apart from the ActivityState
	 * call.
	 */
	public EditTableDialog(Frame owner,
												 TaxTable dataModel,
												 FormView formOwner,
												 String title,
												 String topFormName,
												 int topFormColumn,
												 int topRowAnchor,
												 String bottomFormName,
												 int bottomFormColumn,
												 int bottomRowAnchor,
												 int preferredHeight,
												 int selectedColumn,
												 int selectedRow) {
		super(owner, title, flagTrue);
		initialize(dataModel, formOwner, title, topFormName, topFormColumn, topRowAnchor, bottomFormName,
		           bottomFormColumn, bottomRowAnchor, preferredHeight, selectedColumn, selectedRow);
	}

	/**
	 * Shared constructor body. It stores the model and owner, resolves schema and context, loads
	 * the embedded form definitions, builds the components and packs. The starting cell is chosen
	 * only after pack, so the tables already have their size.
	 */
	private void initialize(TaxTable dataModel,
												FormView formOwner,
												String title,
												String topFormName,
												int topFormColumn,
												int topRowAnchor,
												String bottomFormName,
												int bottomFormColumn,
												int bottomRowAnchor,
												int preferredHeight,
												int selectedColumn,
												int selectedRow) {
		self = this;
		this.dataModel = dataModel;
		this.preferredHeight = preferredHeight;
		owner = formOwner;
		// The schema must be resolved first, because the title, the layout and every action below
		// read it.
		schema = JastineContext.instance().formRegistry().settingsFor(this.dataModel);
		// A model whose definition is a TaxRow gives its own elements to the embedded forms;
		// otherwise the owner's host elements are used, which needs a non-null owner.
		if (this.dataModel.getDefinition() instanceof TaxRow) {
			context = dataModel.getDefinition();
		} else {
			context = owner.getHost().getElements();
		}

		// A null title falls back to the schema title; the super constructor has already received
		// the null.
		if (title == null) {
			this.setTitle(schema.getTitle());
		}
		this.setResizable(true);

		setButtonMask(33);

		// Ctrl+Tab from a table jumps here, the dialog's first focus component as reported by
		// BaseDialog.
		forwardFocusTarget = getFirstFocusComponent();

		// The definition, column and anchor are stored only when a name is given; buildComponents
		// tests topRef to decide whether to embed a form.
		if (topFormName != null) {
			topRef = JastineContext.instance().formRegistry().definitionNamed(topFormName);
			topColumn = topFormColumn;
			topAlign = topRowAnchor;
		}
		if (bottomFormName != null) {
			bottomRef = JastineContext.instance().formRegistry().definitionNamed(bottomFormName);
			bottomColumn = bottomFormColumn;
			bottomAlign = bottomRowAnchor;
		}

		// Components must exist before pack, which sizes the dialog from their preferred sizes.
		buildComponents();
		this.pack();

		// Assure that the view is not wider than the display
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// Only the width is clamped; for example a packed width of 2200 on a 1920 pixel screen
		// becomes 1920, and the height is kept.
		if (this.getSize().getWidth() > screenSize.getWidth()) {
			this.setSize((int) screenSize.getWidth(), getSize().height);
		}

		// Note the argument order: column first, then row; -1 in either means no preference.
		selectInitialCell(selectedColumn, selectedRow);

	}

	/**
	 * Cell edits are guarded against clicks. The mouse point is added to the dialog's screen
	 * location; for example, a dialog at (100, 50) and a click at (20, 30) give (120, 80), which
	 * is then tested against the screen bounds of the scroll panes.
	 */
	@Override
	protected void processDialogEvent(Component source, AWTEvent event) {
		/**
		 * A click that would move the focus away from an editing cell is consumed
		 * if the edit cannot be committed.
		 */
		if (event instanceof MouseEvent) {
			MouseEvent mEvent = (MouseEvent) event;
			Point absolutePoint = mEvent.getPoint();
			Point location = self.getLocationOnScreen();
			Point absoluteFromWindow = new Point(location.x + absolutePoint.x, location.y + absolutePoint.y);

			location = this.getScrollArea().getLocationOnScreen();
			Rectangle scrollRect = new Rectangle(location.x, location.y, this.getScrollArea().getWidth(),
			                                     this.getScrollArea().getHeight());

			// With two tables, a click in one table while the other is editing must commit that
			// edit first; if the editor rejects its value, the click is consumed and focus stays
			// put.
			if (nbrScroll != null) {
				location = nbrScroll.getLocationOnScreen();
				Rectangle nbrRect = new Rectangle(location.x, location.y, nbrScroll.getWidth(),
				                                  nbrScroll.getHeight());
				location = dataScroll.getLocationOnScreen();
				Rectangle dataRect = new Rectangle(location.x, location.y, dataScroll.getWidth(),
				                                   dataScroll.getHeight());
				if (mEvent.getClickCount() > 0 && ((nbrRect.contains(absoluteFromWindow) && dataTable.isEditing())
						|| (dataRect.contains(absoluteFromWindow) && nbrTable.isEditing()))) {
					if (!commitEditing()) {
						mEvent.consume();
						return;
					}

				}
			}
			// A click on the dialog itself, outside the tables, that lands on a focusable
			// component other than a plain panel, such as a button, also needs a successful commit
			// before it is passed on.
			if (!scrollRect.contains(absoluteFromWindow) && (source == self) && (mEvent.getClickCount() > 0)) {
				java.awt.Component child = SwingUtilities.getDeepestComponentAt(source, mEvent.getPoint().x,
				                                                                mEvent.getPoint().y);
				if (!(child instanceof JPanel) && child instanceof JComponent && ((JComponent) child)
						.isFocusable()) {
					if (!commitEditing()) {
						mEvent.consume();
						return;
					}
				}
			}
		}

		// Events that were not consumed above reach BaseDialog's normal handling.
		super.processDialogEvent(source, event);
	}

	/**
	 * Builds the tables and scroll panes for one of three layouts: pinned, transposed, or a single
	 * table. It adds the tool buttons, places the optional embedded forms above and below, and
	 * attaches a footer. Bindings are installed before layout; getScrollArea must not run before
	 * nbrScroll is settled here.
	 */
	private void buildComponents() {

		nbrTable = new DataTable();
		dataTable = new DataTable();

		// Each table's selection changes are mirrored into the other table by syncSelection, which
		// itself stops the echo.
		nbrTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				syncSelection(nbrTable);
			}
		});

		dataTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				syncSelection(dataTable);
			}
		});

		// Runs once both tables exist, because it reads and replaces the UI maps of both.
		setupKeyBindings();

		// The data pane always shows its vertical bar; the second pane never has one and follows
		// it through an adjustment listener.
		dataScroll = new ScrollPane(dataTable);
		dataScroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);

		// An empty model gets one row before binding, so there is always a cell to select and
		// edit.
		if (dataModel.getRowCount() == 0) {
			dataModel.insertRowAt(NO_ROW);
		}

		// Two tables are used if there are pinned columns and the table is not transposed;
		// then the data table is bound with an anchor. Otherwise the data table binds all rows.
		if (schema.getPinnedCount() > 0 && !schema.isTransposed()) {
			dataTable.bindWithAnchor(dataModel, schema.getPinnedCount(), ColumnAnchor.TRAILING);
		} else {
			// No pinned columns or the table is transposed.
			dataTable.bindRows(dataModel);
		}

		// Single-interval selection keeps the selected rows contiguous, which moveSelectedRows
		// relies on when it moves rows[0] through the last entry as one block.
		dataTable.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
		Component renderer = null;

		// Taken from dataTable and copied to nbrTable, so both tables draw rows of equal height
		// and stay aligned while scrolling.
		rowHeight = dataTable.getRowHeight();
		/**
		 * With pinned columns on a table that is not transposed,
		 * the nbrTable displays the pinned columns.
		 */
		if (schema.getPinnedCount() > 0 && !schema.isTransposed()) {
			nbrTable.bindWithAnchor(dataModel, schema.getPinnedCount(), ColumnAnchor.LEADING);
			nbrScroll = new ScrollPane(nbrTable);
			// The pinned pane gets no scroll bars of its own; its vertical position is driven from
			// dataScroll below.
			nbrScroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);

			nbrScroll
					.setHorizontalScrollBarPolicy(
							ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
			nbrTable.setRowSelectionAllowed(true);
			nbrTable.setColumnSelectionAllowed(false);
			nbrTable.getTableHeader().setResizingAllowed(false);
			nbrTable.setRowHeight(rowHeight);

			// Copies the data pane's vertical scroll value to the pinned pane so the pinned
			// columns scroll with their rows.
			dataScroll.getVerticalScrollBar().addAdjustmentListener(new AdjustmentListener() {
				@Override
				public void adjustmentValueChanged(AdjustmentEvent e) {
					nbrScroll.getVerticalScrollBar().setValue(e.getValue());
				}
			});

			// The replacement bar mirrors its own visibility onto the pinned pane's horizontal
			// bar. Both viewports then lose the same height, and the bottom rows stay level when
			// the data pane needs horizontal scrolling.
			dataScroll.setHorizontalScrollBar(new ScrollBar(JScrollBar.HORIZONTAL) {

				@Override
				public void setVisible(boolean aFlag) {
					if (aFlag && !nbrScroll.getHorizontalScrollBar().isVisible()) {
						nbrScroll.setHorizontalScrollBarPolicy(
								ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
						nbrScroll.revalidate();
						nbrScroll.repaint();
					} else {
						if (!aFlag && nbrScroll.getHorizontalScrollBar().isVisible()) {
							nbrScroll.setHorizontalScrollBarPolicy(
									ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
							nbrScroll.revalidate();
							nbrScroll.repaint();
						}
					}
					super.setVisible(aFlag);
				}

			});

		} else if (schema.isTransposed()) {
			// Transposed layout: the schema supplies row labels and, optionally, a separate row
			// source for the second table.
			pivotData = schema.getRowSource();
			// The labels are shown as a disabled list, so they can be seen but not selected.
			JList rowHeader = new JList(schema.getRowLabels());
			rowHeader.setCellRenderer(new RowNumberRenderer(dataTable));
			rowHeader.setEnabled(false);
			// The row height becomes the largest of the table height and each label's preferred
			// height; for example, table rows of 16 and a label needing 20 give 20 for every row.
			for (int rowIdx = 0; rowIdx < rowHeader.getModel().getSize(); rowIdx++) {
				rowHeight = Math.max(rowHeader.getCellRenderer()
						                     .getListCellRendererComponent(rowHeader,
						                                                   rowHeader.getModel().getElementAt(rowIdx),
						                                                   rowIdx, false,
						                                                   false).getPreferredSize().height,
				                     rowHeight);
			}
			rowHeader.setFixedCellHeight(rowHeight);

			dataTable.setRowHeight(rowHeight);
			// The preferred height fits every row exactly: for example, 5 rows of 20 plus a 24
			// pixel header plus a 17 pixel scroll bar give 141.
			dataScroll.setPreferredSize(new Dimension(dataScroll.getPreferredSize().width,
			                                          dataTable.getRowCount() * rowHeight +
			                                          dataTable.getTableHeader().getPreferredSize().height +
			                                          dataScroll.getHorizontalScrollBar()
					                                          .getPreferredSize().height));

			// With a row source, nbrTable shows it read-only beside the data and carries the label
			// list as its row header; otherwise the labels go straight onto dataScroll.
			if (pivotData != null) {
				nbrTable.bindRows(pivotData);
				nbrScroll = new ScrollPane(nbrTable);
				nbrScroll.setRowHeaderView(rowHeader);
				nbrScroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);

				// Both panes keep their horizontal bars permanently, so their viewports have equal
				// heights.
				nbrScroll
						.setHorizontalScrollBarPolicy(
								ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
				dataScroll
						.setHorizontalScrollBarPolicy(
								ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
				nbrTable.setRowSelectionAllowed(false);
				nbrTable.setColumnSelectionAllowed(false);
				nbrTable.getTableHeader().setResizingAllowed(false);
				nbrTable.setEnabled(false);
				nbrTable.setRowHeight(rowHeight);

				// Cells are drawn with the table header's colours, font and border, centred, so
				// the column headers of both tables look like header cells.
				DefaultTableCellRenderer cellRenderer = new DefaultTableCellRenderer() {
					@Override
					public java.awt.Component getTableCellRendererComponent(javax.swing.JTable table,
					                                                        Object value,
					                                                        boolean isSelected,
					                                                        boolean hasFocus,
					                                                        int row,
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
				cellRenderer.setHorizontalAlignment(SwingConstants.CENTER);

				dataTable.getTableHeader().setDefaultRenderer(cellRenderer);
				nbrTable.getTableHeader().setDefaultRenderer(cellRenderer);

				// Keeps the source table scrolled level with the data rows, as in the pinned
				// layout.
				dataScroll.getVerticalScrollBar().addAdjustmentListener(new AdjustmentListener() {
					@Override
					public void adjustmentValueChanged(AdjustmentEvent e) {
						nbrScroll.getVerticalScrollBar().setValue(e.getValue());
					}
				});

				// Same visibility mirroring as in the pinned layout.
				dataScroll.setHorizontalScrollBar(new ScrollBar(JScrollBar.HORIZONTAL) {

					@Override
					public void setVisible(boolean aFlag) {
						if (aFlag && !nbrScroll.getHorizontalScrollBar().isVisible()) {
							nbrScroll.setHorizontalScrollBarPolicy(
									ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
							nbrScroll.revalidate();
							nbrScroll.repaint();
						} else {
							if (!aFlag && nbrScroll.getHorizontalScrollBar().isVisible()) {
								nbrScroll.setHorizontalScrollBarPolicy(
										ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
								nbrScroll.revalidate();
								nbrScroll.repaint();
							}
						}
						super.setVisible(aFlag);
					}

				});

			} else {
				// Without a row source the labels act as the data pane's row header and no second
				// pane is created.
				dataScroll.setRowHeaderView(rowHeader);
			}
		}
		// this overrules any adjustments from transposed and multicolumn
		if (preferredHeight != -1) {
			dataScroll.setPreferredSize(new Dimension(dataScroll.getPreferredSize().width, preferredHeight));
			dataScroll.setSize(dataScroll.getPreferredSize());
		}
		// Buttons are right-aligned above the table; the insert button is kept in toolbarButton.
		buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 5));
		buttonPanel.add(toolbarButton = new ToolButton(getInsertAction()));
		buttonPanel.add(new ToolButton(getDeleteAction()));
		buttonPanel.add(new ToolButton(getMoveUpAction()));
		ToolButton downButton;
		buttonPanel.add(downButton = new ToolButton(getMoveDownAction()));

		// The last tool button is the target for Ctrl+Shift+Tab from a table.
		backwardFocusTarget = downButton;
		mainPanel.setLayout(new BorderLayout());

		// Without embedded forms, only the button row and the scroll area are laid out.
		if (topRef == null && bottomRef == null) {
			BasePanel tablePanel = new BasePanel(new BorderLayout());
			tablePanel.add(buttonPanel, BorderLayout.NORTH);
			tablePanel.add(getScrollArea(), BorderLayout.CENTER);
			mainPanel.add(tablePanel, BorderLayout.CENTER);
		} else {
			BasePanel tablePanel = new BasePanel(new BorderLayout());
			// The preferred size is summed from the parts: heights add up and the width is the
			// largest; for example, a 300x200 table with a 400x60 top form gives 400x260.
			int height = 0;
			int width = 0;
			height += dataScroll.getPreferredSize().height;
			width += dataScroll.getPreferredSize().width;
			if (topRef != null) {
				// Each embedded form is instantiated against the shared context, then its view is
				// created for the given column. The view is loaded, prepared and opened in that
				// order and zoomed by 1.1 before its content is added.
				topSpec = topRef.instantiate(null, context);
				topEditor = JastineContext.instance().createView(topSpec, topColumn);
				topEditor.load();
				topEditor.prepare();
				topEditor.open();
				((ZoomableView) topEditor).zoom(1.1);
				topPanel.setLayout(new FlowLayout(topAlign, 0, 5));
				topPanel.add(topEditor.getContent());
				height += topPanel.getPreferredSize().height;
				width = Math.max(width, topPanel.getPreferredSize().width);
				topPanel.setMinimumSize(new Dimension(topPanel.getMinimumSize().width,
				                                      topPanel.getPreferredSize().height + 10));
				topPanel.setMaximumSize(new Dimension(topPanel.getMaximumSize().width,
				                                      topPanel.getPreferredSize().height + 10));
			}
			if (bottomRef != null) {
				bottomSpec = bottomRef.instantiate(null, context);
				bottomEditor = JastineContext.instance().createView(bottomSpec, bottomColumn);
				bottomEditor.load();
				bottomEditor.prepare();
				bottomEditor.open();
				((ZoomableView) bottomEditor).zoom(1.1);
				bottomPanel.setLayout(new FlowLayout(bottomAlign, 0, 5));
				bottomPanel.add(bottomEditor.getContent());
				height += bottomPanel.getPreferredSize().height;
				width = Math.max(width, bottomPanel.getPreferredSize().width);
				bottomPanel.setMinimumSize(new Dimension(bottomPanel.getMinimumSize().width,
				                                         bottomPanel.getPreferredSize().height + 10));
				bottomPanel.setMaximumSize(new Dimension(bottomPanel.getMaximumSize().width,
				                                         bottomPanel.getPreferredSize().height + 10));
			}
			// The computed totals become the panel's preferred size, which pack then uses.
			tablePanel.setPreferredSize(new Dimension(width, height));

			if (topRef != null) {
				tablePanel.add(topPanel, BorderLayout.NORTH);
			}

			BasePanel scrollPanel = new BasePanel(new BorderLayout());
			scrollPanel.add(buttonPanel, BorderLayout.NORTH);
			scrollPanel.add(getScrollArea(), BorderLayout.CENTER);

			tablePanel.add(scrollPanel, BorderLayout.CENTER);
			if (bottomRef != null) {
				tablePanel.add(bottomPanel, BorderLayout.SOUTH);
			}
			mainPanel.add(tablePanel, BorderLayout.CENTER);
		}

		this.getContentPane().add(mainPanel, BorderLayout.CENTER);

		// With a footer, BaseDialog's south panel is moved to the east side of a new container,
		// and the footer text fills its centre.
		String footerText = schema.getFooterText();
		if (footerText != null) {
			TextLabel footer = new TextLabel(footerText);
			BasePanel bottomContainer = new BasePanel(new FlowLayout(FlowLayout.LEFT));
			bottomContainer.add(footer);

			BasePanel southPanel = this.getSouthPanel();
			this.getContentPane().remove(southPanel);
			BasePanel newcontainer = new BasePanel(new BorderLayout());
			newcontainer.add(bottomContainer, BorderLayout.CENTER);
			newcontainer.add(southPanel, BorderLayout.EAST);
			this.getContentPane().add(newcontainer, BorderLayout.SOUTH);
		}
	}

	/**
	 * Returns the panel that holds both scroll panes, or dataScroll alone when there is no second
	 * pane. The first call fixes the choice, so it must come after buildComponents has set
	 * nbrScroll.
	 */
	public JComponent getScrollArea() {

		if (scrollArea == null) {
			if (nbrScroll != null) {
				scrollArea = new BasePanel(new BorderLayout());
				scrollArea.add(nbrScroll, BorderLayout.WEST);
				scrollArea.add(dataScroll, BorderLayout.CENTER);
			} else {
				scrollArea = dataScroll;
			}
		}
		return scrollArea;
	}

	public BasePanel getBottomPanel() {
		return bottomPanel;
	}

	/**
	 * The insert action calls insertRow; its tool tip key refers to columns when the table is
	 * transposed and to rows otherwise.
	 */
	private ToolAction getInsertAction() {
		if (insertAction == null) {
			String actionKey = schema.isTransposed() ? "_SpalteEinfuegenToolTip" :
					"_ZeileEinfuegenToolTip";
			insertAction =
					new ToolAction(new ImageIcon(Application.getInstance().getImageResource(
							"RowInsertBefore24.gif")), actionKey) {
						public void execute(ActionEvent actionEvent) {
							insertRow();
						}
					};
		}
		return insertAction;
	}

	/**
	 * The delete action calls deleteSelectedRows; its key follows the same column-or-row rule.
	 */
	private ToolAction getDeleteAction() {
		if (deleteAction == null) {
			String actionKey = schema.isTransposed() ? "_SpalteLoeschenToolTip" :
					"_ZeileLoeschenToolTip";
			deleteAction =
					new ToolAction(new ImageIcon(Application.getInstance().getImageResource("RowDelete24.gif")), actionKey) {
						/**
						 * Invoked when an action occurs.
						 */
						public void execute(ActionEvent actionEvent) {
							deleteSelectedRows();
						}
					};
		}
		return deleteAction;
	}

	/**
	 * Calls moveSelectedRows(true); the transposed tool tip refers to moving a column left.
	 */
	private ToolAction getMoveUpAction() {
		if (moveUpAction == null) {
			String actionKey = schema.isTransposed() ? "_SpalteLinksSchiebenToolTip" :
					"_ZeileAufwaertsSchiebenToolTip";
			moveUpAction =
					new ToolAction(new ImageIcon(Application.getInstance().getImageResource("Up24.gif")), actionKey) {
						/**
						 * Invoked when an action occurs.
						 */
						public void execute(ActionEvent actionEvent) {
							moveSelectedRows(true);
						}
					};
		}
		return moveUpAction;
	}

	/**
	 * Calls moveSelectedRows(false); the transposed tool tip refers to moving a column right.
	 */
	private ToolAction getMoveDownAction() {
		if (moveDownAction == null) {
			String actionKey = schema.isTransposed() ? "_SpalteRechtsSchiebenToolTip" :
					"_ZeileAbwaertsSchiebenToolTip";
			moveDownAction =
					new ToolAction(new ImageIcon(Application.getInstance().getImageResource("Down24.gif")), actionKey) {
						/**
						 * Invoked when an action occurs.
						 */
						public void execute(ActionEvent actionEvent) {
							moveSelectedRows(false);
						}
					};
		}
		return moveDownAction;
	}

	/**
	 * Adds a model row only after the open edit commits. When transposed, the selected column
	 * index is the model row index. The same row and column are then selected again and editing
	 * restarts. With nothing selected the index is -1, the same value as NO_ROW.
	 */
	private void insertRow() {
		if (commitEditing()) {
			int row = dataTable.getSelectedRow();
			int column = dataTable.getSelectedColumn();
			if (schema.isTransposed()) {
				dataModel.insertRowAt(column);
			} else {
				dataModel.insertRowAt(row);
			}
			// Reselecting the old coordinates puts the caret on the row that now occupies that
			// index.
			dataTable.changeSelection(row, column, false, false);
			dataTable.startEditingCell();
			JastineContext.instance().document().setDirty(flagTrue);
			if (owner != null) {
				owner.refresh();
			}
		}
	}

	/**
	 * Despite its name, this inserts a model row at the selected row index. focusLastRow clears
	 * the selection first, so here the index is -1 before that method moves to the last row.
	 */
	protected void refreshSelection() {
		if (commitEditing()) {
			int row = dataTable.getSelectedRow();
			dataModel.insertRowAt(row);
			dataTable.changeSelection(dataTable.getSelectedRow(), dataTable.getSelectedColumn(),
			                          false, false);
			if (owner != null) {
				owner.refresh();
			}
		}
	}

	/**
	 * Deletes the selected rows, or the selected columns when transposed, after a confirmation
	 * whose wording depends on the count. A declined confirmation or a failed commit removes
	 * nothing, but the owner is still notified and the caret is placed again.
	 */
	private void deleteSelectedRows() {
		int rows[] = null;
		if (schema.isTransposed()) {
			rows = dataTable.getSelectedColumns();
		} else {
			rows = dataTable.getSelectedRows();
		}
		int row = dataTable.getSelectedRow();
		int column = dataTable.getSelectedColumn();
		if (rows.length > 0) {
			String dialogMessage = (rows.length > 1) ?
					"_ConfirmRowsDelete" :
					"_ConfirmRowDelete";
			int choice = MessageBox
					.show("_ProgramName",
					      dialogMessage, 3,
					      0);
			if (choice == 0) {
				if (commitEditing()) {
					// Removing from the highest index down keeps the remaining indexes valid; for
					// example, selection [1, 3] removes 3 first, then 1.
					for (int i = rows.length - 1; i >= 0; i--) {
						dataModel.removeRowAt(rows[i]);
					}
					JastineContext.instance().document().setDirty(flagTrue);
				}
			}
			if (owner != null) {
				owner.onRowsChanged(dataModel);
			}
			// The old caret position is clamped into the shrunken table; for example, with 5 rows
			// and row 4 deleted, the count becomes 4 and the caret moves to row 3.
			if (schema.isTransposed()) {
				if (dataTable.getColumnCount() < column + 1) {
					column = dataTable.getColumnCount() - 1;
				}
			} else {
				if (dataTable.getRowCount() < row + 1) {
					row = dataTable.getRowCount() - 1;
				}
			}
			dataTable.changeSelection(row, column, false, false);
			dataTable.startEditingCell();
		}
	}

	/**
	 * Moves the contiguous selected block one place up or down, using columns in transposed mode.
	 * Nothing happens if the edit cannot commit, nothing is selected, or the block already touches
	 * the first or last model row.
	 */
	private void moveSelectedRows(boolean up) {

		int rows[] = null;
		if (schema.isTransposed()) {
			rows = dataTable.getSelectedColumns();
		} else {
			rows = dataTable.getSelectedRows();
		}
		int row = dataTable.getSelectedRow();
		int column = dataTable.getSelectedColumn();

		boolean enable = commitEditing() && rows.length > 0;
		if (enable) {
			if (up) {
				enable = rows[0] > 0;
			} else {
				// Transposed columns map to model rows, so the model row count is the bound in
				// both modes; for example, with 6 rows a block ending at 5 cannot move down.
				enable = rows[rows.length - 1] < dataModel.getRowCount() - 1;
			}
		}

		if (enable) {
			// For example, rows [2, 3] moved up select 1 to 2 and call moveRows(2, 3, 1).
			int direction = up ? -1 : 1;
			if (schema.isTransposed()) {
				dataTable.getColumnModel().getSelectionModel().setSelectionInterval(rows[0] + direction,
				                                                                    rows[rows.length - 1] + direction);
			} else {
				dataTable.getSelectionModel().setSelectionInterval(rows[0] + direction,
				                                                   rows[rows.length - 1] + direction);
			}
			dataModel.moveRows(rows[0], rows[rows.length - 1], rows[0] + direction);
			if (owner != null) {
				owner.refresh();
			}

			JastineContext.instance().document().setDirty(flagTrue);
			// changeSelection resets the column selection to a single column, so in transposed
			// mode the shifted block is selected again afterwards.
			if (schema.isTransposed()) {
				dataTable
						.changeSelection(row, column + direction, false, false);
				dataTable.getColumnModel().getSelectionModel().setSelectionInterval(rows[0] + direction,
				                                                                    rows[rows.length - 1] + direction);
			}
			dataTable.startEditingCell();
		}
	}

	/**
	 * Delete trailing empty rows until next non-empty row or down to minRows.
	 */
	private void trimTrailingRows() {
		if (commitEditing()) {
			// Removes empty rows from the end only while more than minRows remain, notifying the
			// owner after each removal; for example, 6 rows with minRows 3 and the last two empty
			// leave 4.
			while (dataModel.getRowCount() > dataModel.getMinRows()) {
				TaxRow taxRow = dataModel.getRowAt(dataModel.getRowCount() - 1);
				if (taxRow.isEmpty()) {
					dataModel.removeRowAt(dataModel.getRowCount() - 1);
					if (owner != null) {
						owner.onRowsChanged(dataModel);
					}
				} else {
					return;
				}
			}
		}
	}

	/**
	 * Places the caret at start-up. A transposed table always starts at cell (0, 0). Otherwise a
	 * given row is used directly; without one, the first empty row is chosen, and if none exists a
	 * new row is added. The column counts across pinned then data columns, so it is split between
	 * the two tables.
	 */
	private void selectInitialCell(int column, int row) {
		dataTable.requestFocusInWindow();

		// If no column given, use first
		if (column == -1)
			column = 0;

		if (schema.isTransposed()) {
			dataTable.changeSelection(0, 0, false, false);
			dataTable.startEditingCell();
			// Focus and text selection are deferred to the event queue, so they run after the
			// editor started here has been installed.
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					dataTable.getEditorComponent().requestFocus();
					Component editor = dataTable.getEditorComponent();
					selectAllText(editor);
				}
			});
		} else {
			if (row == -1) {
				for (int i = 0; i < dataModel.getRowCount(); i++) {
					TaxRow taxRow = dataModel.getRowAt(i);
					if (taxRow.isEmpty()) {
						row = i;
						if (schema.getPinnedCount() > 0) {
							// With 2 pinned columns, column 1 edits in nbrTable, while column 3
							// becomes column 1 of dataTable.
							if (column < schema.getPinnedCount()) {
								nbrTable.changeSelection(row, column, false,
								                         false);
								nbrTable.startEditingCell();
								SwingUtilities.invokeLater(new Runnable() {
									@Override
									public void run() {
										nbrTable.getEditorComponent().requestFocus();
										Component editor = nbrTable.getEditorComponent();
										selectAllText(editor);
									}
								});

							} else {
								dataTable.changeSelection(row, column - schema.getPinnedCount(),
								                          false, false);
								dataTable.startEditingCell();
								SwingUtilities.invokeLater(new Runnable() {
									@Override
									public void run() {
										dataTable.getEditorComponent().requestFocus();
										Component editor = dataTable.getEditorComponent();
										selectAllText(editor);
									}
								});
							}
						} else {
							dataTable.changeSelection(row, column, false, false);
							dataTable.startEditingCell();
							SwingUtilities.invokeLater(new Runnable() {
								@Override
								public void run() {
									dataTable.getEditorComponent().requestFocus();
									Component editor = dataTable.getEditorComponent();
									selectAllText(editor);
								}
							});
						}
						return;
					}
				}
				// no empty row found, add a row and focus it
				focusLastRow(column);
			} else {
				final DataTable target;
				if (schema.getPinnedCount() > 0 && column < schema.getPinnedCount()) {
					target = nbrTable;
				} else {
					target = dataTable;
					if (schema.getPinnedCount() > 0) {
						column -= schema.getPinnedCount();
					}
				}
				target.changeSelection(row, column, false, false);
				target.startEditingCell();
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						target.getEditorComponent().requestFocus();
						Component editor = target.getEditorComponent();
						selectAllText(editor);
					}
				});
			}
		}
	}

	/**
	 * Adds a row at the end and starts editing it; the pinned table is used when the column lies
	 * in the pinned part, because column numbers then start in the pinned part.
	 */
	private void focusLastRow(int column) {
		// If no column given, use first
		if (column == -1)
			column = 0;

		// Clearing the selection makes refreshSelection read row -1; the new row is then addressed
		// as the last model row.
		dataTable.clearSelection();
		refreshSelection();

		final DataTable target;
		// Columns in the pinned range go to nbrTable; later ones are shifted into dataTable's own
		// numbering, and transposed or unpinned tables always use dataTable.
		if (schema.isTransposed() || schema.getPinnedCount() <= 0) {
			target = dataTable;
		} else if (column >= schema.getPinnedCount()) {
			target = dataTable;
			column -= schema.getPinnedCount();
		} else {
			target = nbrTable;
		}

		target
				.changeSelection(dataModel.getRowCount() - 1, column, false,
				                 false);
		target.startEditingCell();
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				target.getEditorComponent().requestFocus();
			}
		});
	}

	/**
	 * Builds working copies of both tables' default input and action maps with the same parents.
	 * Bindings added later stay out of the defaults, which restoreUiMaps installs again. allKeys
	 * also returns keys bound in parent maps, so the copies hold every resolved entry.
	 */
	private void copyInputMaps() {
		mainInputMap = new InputMap();
		mainInputMap.setParent(defaultMainInputMap.getParent());
		KeyStroke allKeys[] = defaultMainInputMap.allKeys();
		for (int i = 0; i < allKeys.length; i++) {
			mainInputMap.put(allKeys[i], defaultMainInputMap.get(allKeys[i]));
		}

		nbrInputMap = new InputMap();
		nbrInputMap.setParent(defaultNbrInputMap.getParent());
		allKeys = defaultNbrInputMap.allKeys();
		for (int i = 0; i < allKeys.length; i++) {
			nbrInputMap.put(allKeys[i], defaultNbrInputMap.get(allKeys[i]));
		}

		mainActionMap = new ActionMap();
		mainActionMap.setParent(defaultMainActionMap.getParent());
		Object[] appAllKeys = defaultMainActionMap.allKeys();
		for (int i = 0; i < appAllKeys.length; i++) {
			mainActionMap.put(appAllKeys[i], defaultMainActionMap.get(appAllKeys[i]));
		}

		nbrActionMap = new ActionMap();
		nbrActionMap.setParent(defaultNbrActionMap.getParent());
		appAllKeys = defaultNbrActionMap.allKeys();
		for (int i = 0; i < appAllKeys.length; i++) {
			nbrActionMap.put(appAllKeys[i], defaultNbrActionMap.get(appAllKeys[i]));
		}
	}

	/**
	 * Installs the dialog's keyboard handling on both tables. Ctrl+Tab and Ctrl+Shift+Tab leave
	 * the table. Enter advances like the next-column action. The previous-column and row actions
	 * are wrapped to restart editing and cross between tables. The default maps are saved first so
	 * destruct can restore them.
	 */
	private void setupKeyBindings() {

		defaultMainInputMap = SwingUtilities.getUIInputMap(dataTable, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		defaultMainActionMap = dataTable.getActionMap();

		defaultNbrInputMap = SwingUtilities.getUIInputMap(nbrTable, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		defaultNbrActionMap = nbrTable.getActionMap();

		this.copyInputMaps();

		mainInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, InputEvent.CTRL_MASK),
		                 "focusCycleForward");
		mainInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, InputEvent.CTRL_MASK | InputEvent.SHIFT_MASK),
		                 "focusCycleBackward");
		nbrInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, InputEvent.CTRL_MASK),
		                "focusCycleForward");
		nbrInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, InputEvent.CTRL_MASK | InputEvent.SHIFT_MASK),
		                "focusCycleBackward");

		mainActionMap.put("focusCycleForward", new FocusCycleAction(true));
		mainActionMap.put("focusCycleBackward", new FocusCycleAction(false));
		nbrActionMap.put("focusCycleForward", new FocusCycleAction(true));
		nbrActionMap.put("focusCycleBackward", new FocusCycleAction(false));

		// Enter is bound to the next-column action, and that action is wrapped so the end of a row
		// moves into the other table or onto a new row.
		mainInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "selectNextColumnCell");
		nbrInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "selectNextColumnCell");
		// Each wrapper keeps the table's original action and delegates to it when no special case
		// applies.
		Action action = mainActionMap.get("selectNextColumnCell");
		NextColumnCellAction nextColumnCellAction = new NextColumnCellAction(dataTable, action);
		mainActionMap.put("selectNextColumnCell", nextColumnCellAction);
		action = nbrActionMap.get("selectNextColumnCell");
		nextColumnCellAction = new NextColumnCellAction(nbrTable, action);
		nbrActionMap.put("selectNextColumnCell", nextColumnCellAction);

		action = mainActionMap.get("selectPreviousColumnCell");
		NavigationAction navigationAction = new NavigationAction(dataTable, action, false);
		mainActionMap.put("selectPreviousColumnCell", navigationAction);
		action = nbrActionMap.get("selectPreviousColumnCell");
		navigationAction = new NavigationAction(nbrTable, action, false);
		nbrActionMap.put("selectPreviousColumnCell", navigationAction);

		action = mainActionMap.get("selectPreviousRow");
		navigationAction = new NavigationAction(dataTable, action, true);
		mainActionMap.put("selectPreviousRow", navigationAction);
		action = nbrActionMap.get("selectPreviousRow");
		navigationAction = new NavigationAction(nbrTable, action, true);
		nbrActionMap.put("selectPreviousRow", navigationAction);

		action = mainActionMap.get("selectNextRow");
		navigationAction = new NavigationAction(dataTable, action, true);
		mainActionMap.put("selectNextRow", navigationAction);
		action = nbrActionMap.get("selectNextRow");
		navigationAction = new NavigationAction(nbrTable, action, true);
		nbrActionMap.put("selectNextRow", navigationAction);

		action = mainActionMap.get("selectFirstRow");
		navigationAction = new NavigationAction(dataTable, action, true);
		mainActionMap.put("selectFirstRow", navigationAction);
		action = nbrActionMap.get("selectFirstRow");
		navigationAction = new NavigationAction(nbrTable, action, true);
		nbrActionMap.put("selectFirstRow", navigationAction);

		action = mainActionMap.get("selectLastRow");
		navigationAction = new NavigationAction(dataTable, action, true);
		mainActionMap.put("selectLastRow", navigationAction);
		action = nbrActionMap.get("selectLastRow");
		navigationAction = new NavigationAction(nbrTable, action, true);
		nbrActionMap.put("selectLastRow", navigationAction);

		// The working maps replace the UI maps rather than the component maps, so the original UI
		// maps can be put back unchanged.
		SwingUtilities.replaceUIInputMap(dataTable, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, mainInputMap);
		SwingUtilities.replaceUIActionMap(dataTable, mainActionMap);
		SwingUtilities.replaceUIInputMap(nbrTable, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, nbrInputMap);
		SwingUtilities.replaceUIActionMap(nbrTable, nbrActionMap);

		Set<AWTKeyStroke> emptyKeyStrokeSet = new HashSet<AWTKeyStroke>();

		// Empty traversal key sets stop focus keys from leaving the table directly; Tab then
		// reaches the table's own bindings, and leaving is done through the Ctrl+Tab actions.
		dataTable.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, emptyKeyStrokeSet);
		emptyKeyStrokeSet = new HashSet<AWTKeyStroke>();
		nbrTable.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, emptyKeyStrokeSet);

		emptyKeyStrokeSet = new HashSet<AWTKeyStroke>();
		dataTable.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, emptyKeyStrokeSet);
		emptyKeyStrokeSet = new HashSet<AWTKeyStroke>();
		nbrTable.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, emptyKeyStrokeSet);
	}

	/**
	 * Called from destruct, so the tables end up with the maps they had before the dialog changed
	 * them.
	 */
	private void restoreUiMaps() {
		SwingUtilities.replaceUIInputMap(dataTable, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, defaultMainInputMap);
		SwingUtilities.replaceUIActionMap(dataTable, defaultMainActionMap);
		SwingUtilities.replaceUIInputMap(nbrTable, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, defaultNbrInputMap);
		SwingUtilities.replaceUIActionMap(nbrTable, defaultNbrActionMap);
	}

	/**
	 * Stops editing in dataTable and then in nbrTable, but only when the first succeeded. It
	 * returns false if either editor rejects its value, and every structural action and focus move
	 * is gated on that result.
	 */
	private boolean commitEditing() {
		boolean returnValue = true;

		if (dataTable.isEditing()) {
			returnValue = dataTable.getCellEditor().stopCellEditing();
		}
		if (returnValue && nbrTable.isEditing()) {
			returnValue = nbrTable.getCellEditor().stopCellEditing();
		}

		return returnValue;
	}

	/**
	 * Discards any open edit in both tables without validating it.
	 */
	private void cancelEditing() {
		if (dataTable.isEditing()) {
			dataTable.getCellEditor().cancelCellEditing();
		}

		if (nbrTable.isEditing()) {
			nbrTable.getCellEditor().cancelCellEditing();
		}
	}

	@Override
	public boolean onOk() {
		return true;
	}

	/**
	 * Cancels editing, then passes help topics to the context in this order: the schema help key,
	 * the schema topic, the owner's name joined with its revision, then the owner's name. For
	 * example, name "Form" with revision 2 adds "Form2" and then "Form".
	 */
	public boolean onHelp() {
		cancelEditing();
		HelpTopics topics = new HelpTopics(schema.getHelpKey());
		String helpTopicId = schema.getHelpTopic();
		if (helpTopicId != null) {
			topics.add(helpTopicId);
		}
		// The name and revision are concatenated to build a topic id; the concatenation is only
		// null when there is no owner.
		String help = (owner == null) ? null : owner.getHost().getInfo().getName() + "" + owner.getRevision();
		if (help != null) {
			topics.add(help);
		}
		help = (owner == null) ? null : owner.getHost().getInfo().getName();
		if (help != null) {
			topics.add(help);
		}
		JastineContext.instance().showHelp(topics);
		return true;
	}

	/**
	 * The dialog closes only if the open edit commits; otherwise it stays open. It then trims
	 * trailing empty rows and tears down each embedded form: detach, destruct, release its
	 * instance, and clear the fields so a second close skips them. Finally ActivityState is set
	 * active again.
	 */
	@Override
	public void close() {
		if (commitEditing()) {
			trimTrailingRows();

			if (topRef != null) {
				topEditor.detach();
				topEditor.destruct();
				topEditor = null;
				JastineContext.instance().formRegistry().release(topSpec);
				topSpec = null;
				topRef = null;
			}
			if (bottomRef != null) {
				bottomEditor.detach();
				bottomEditor.destruct();
				bottomEditor = null;
				JastineContext.instance().formRegistry().release(bottomSpec);
				bottomSpec = null;
				bottomRef = null;
			}
			ActivityState.setActive(true);
			super.close();
		}
	}

	/**
	 * Index in dataTable; with two tables syncSelection keeps the other table on the same row.
	 */
	public int getSelectedRow() {
		return dataTable.getSelectedRow();
	}

	public DataTable getMainTable() {
		return dataTable;
	}

	public ToolButton getToolbarButton() {
		return toolbarButton;
	}

	public void setToolbarButton(ToolButton toolbarButton) {
		this.toolbarButton = toolbarButton;
	}

	/**
	 * Unlike selectInitialCell, the column here is dataTable's own column index, not one counted
	 * across the pinned part.
	 */
	public void selectCell(final int row, int column) {
		if (commitEditing()) {
			dataTable.changeSelection(row, column, false, false);
			dataTable.startEditingCell();
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					dataTable.getEditorComponent().requestFocus();
				}
			});
		}
	}

	/**
	 * Default key maps must be restored before the tables are destructed.
	 */
	@Override
	public void destruct() {
		restoreUiMaps();

		nbrTable.destruct();
		dataTable.destruct();
		super.destruct();
	}

	// Selects the whole text of an editor component without changing its dirty state.
	private void selectAllText(Component component) {

		// The editor may be wrapped twice: first by a ComponentHolder, then by a FieldWrapper
		// around the real input. The dirty flag is read from the outer component that remains
		// after the first unwrap.
		if (component instanceof ComponentHolder) {
			component = ((ComponentHolder) component).getWrappedComponent();
		}

		Component originalComponent = component;
		boolean originalDirty = false;

		if (component instanceof FieldWrapper) {
			component = ((FieldWrapper) component).getInputComponent();
		}

		if (component instanceof JComboBox) {
			if (((JComboBox) component).isEditable()) {
				// @see JComboBox.getEditor(): No check whether the editor is of type JTextComponent!
				component = ((JComboBox) component).getEditor().getEditorComponent();
			}
		}

		if (component instanceof JTextComponent) {
			if (originalComponent instanceof DirtyComponent) {
				originalDirty = ((DirtyComponent) originalComponent).isDirty();
			}

			((JTextComponent) component).setText(((JTextComponent) component).getText());
			((JTextComponent) component).selectAll();

			if (originalComponent instanceof DirtyComponent) {
				((DirtyComponent) originalComponent).setDirty(originalDirty);
			}
		}
	}

	private void syncSelection(DataTable table) {
		/*
		 * Select row in one table for which selection changes in the other table.
		 */
		if (schema.isTransposed() || schema.getPinnedCount() > 0) {
			int row0 = nbrTable.getSelectedRow();
			int row1 = dataTable.getSelectedRow();
			if (row0 != row1) { // Avoid looping
				if (table == dataTable && row1 > -1) { // Select only if a row is selected
					// Always select whole row in nbrTable.
					nbrTable.changeSelection(row1, -1, false, false);
				} else if (table == nbrTable && row0 > -1) {
					// Always select whole row in dataTable.
					dataTable.changeSelection(row0, -1, false, false);
				}
			}
		}
	}

	/**
	 * Wraps a table's default navigation action. With pinned columns, moving left from the first
	 * column of either table crosses into the other table. Everything else runs the original
	 * action later, then restarts editing with the text selected. rowWise marks the up, down,
	 * first and last row actions, which never cross.
	 */
	private class NavigationAction extends AbstractAction {
		private Action action;
		private DataTable table;
		private boolean rowWise;

		public NavigationAction(DataTable table, Action action, boolean rowWise) {
			super();
			this.table = table;
			this.action = action;
			this.rowWise = rowWise;
		}

	   /**
     * Invoked when an action occurs.
     */
		@Override
		public void actionPerformed(final ActionEvent e) {
			if (action != null) {
				if (!rowWise && (schema.getPinnedCount() > 0)) {
					// From dataTable column 0 the caret moves to the last pinned column on the
					// same row.
					if (table == dataTable && table.getSelectedColumn() == 0) {
						if (commitEditing()) {
							SwingUtilities.invokeLater(new Runnable() {
								@Override
								public void run() {
									nbrTable
											.changeSelection(nbrTable.getSelectedRow(), schema.getPinnedCount() - 1,
											                 false, false);
									nbrTable.startEditingCell();
									Component editor = nbrTable.getEditorComponent();
									selectAllText(editor);
								}
							});
						}
						return;
					} else if (table == nbrTable && table.getSelectedColumn() == 0) {
						// From nbrTable column 0 the caret moves to the last data column of the
						// previous row; row 0 wraps to the last row, for example row 4 of 5.
						if (commitEditing()) {
							int row = dataTable.getSelectedRow() - 1;
							if (row < 0)
								row = dataTable.getRowCount() - 1;

							final int taggedRow = row;
							SwingUtilities.invokeLater(new Runnable() {
								@Override
								public void run() {
									dataTable
											.changeSelection(taggedRow, dataTable.getColumnCount() - 1, false,
											                 false);
									dataTable.startEditingCell();
									Component editor = dataTable.getEditorComponent();
									selectAllText(editor);
								}
							});
						}
						return;
					}
				}
				// Clearing the selection before running the original action keeps it from
				// extending the old selection.
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						table.clearSelection();
						action.actionPerformed(e);
						table.startEditingCell();
						Component editor = table.getEditorComponent();
						selectAllText(editor);
					}
				});
			}
		}

	}

	/**
	 * Wraps the Enter action. At the last column of a non-transposed dataTable, the last row gets
	 * a new row through focusLastRow. Other rows continue at nbrTable column 0 of the next row
	 * when columns are pinned. At the last pinned column the caret moves to dataTable column 0 on
	 * the same row. Otherwise the original action runs, later.
	 */
	private class NextColumnCellAction extends AbstractAction {
		private Action action;
		private DataTable table;

		public NextColumnCellAction(DataTable table, Action action) {
			super();
			this.table = table;
			this.action = action;
		}

	   /**
     * Invoked when an action occurs.
     */
		@Override
		public void actionPerformed(final ActionEvent e) {
			if (action != null) {

				if (table == dataTable && !schema.isTransposed() &&
				    table.getSelectedColumn() == table.getColumnCount() - 1) {
					if (table.getSelectedRow() == table.getRowCount() - 1) {
						// No commit is needed here, because focusLastRow commits through
						// refreshSelection before it adds the row.
						focusLastRow(0);
						return;
					} else {
						if (schema.getPinnedCount() > 0) {
							if (commitEditing()) {
								SwingUtilities.invokeLater(new Runnable() {
									@Override
									public void run() {

										nbrTable.changeSelection(nbrTable.getSelectedRow() + 1, 0, false, false);
										nbrTable.startEditingCell();
										Component editor = nbrTable.getEditorComponent();
										selectAllText(editor);
									}
								});
							}
							return;
						}
					}
				} else if (schema.getPinnedCount() > 0 && table == nbrTable &&
				           nbrTable.getSelectedColumn() == nbrTable.getColumnCount() - 1) {
					if (commitEditing()) {
						SwingUtilities.invokeLater(new Runnable() {
							@Override
							public void run() {

								dataTable.changeSelection(dataTable.getSelectedRow(), 0, false, false);
								dataTable.startEditingCell();
								Component editor = dataTable.getEditorComponent();
								selectAllText(editor);
							}
						});
					}
					return;
				}
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						table.clearSelection();
						action.actionPerformed(e);
						table.startEditingCell();
						Component editor = table.getEditorComponent();
						selectAllText(editor);
					}
				});
			}
		}

	}

	/**
	 * Moves focus out of the tables to the first dialog component (forward) or to the move-down
	 * button (backward), but only after the open edit commits.
	 */
	private class FocusCycleAction extends AbstractAction {
		boolean forward = false;

		public FocusCycleAction(boolean forward) {
			super();
			this.forward = forward;
		}

		/**
		 * Invoked when an action occurs.
		 */
		@Override
		public void actionPerformed(ActionEvent e) {
			if (forward) {
				if (commitEditing()) {
					forwardFocusTarget.requestFocus();
				}
			} else {
				if (commitEditing()) {
					backwardFocusTarget.requestFocus();
				}
			}
		}

	}
}
