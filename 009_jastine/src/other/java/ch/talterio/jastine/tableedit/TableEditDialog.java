/*
 * A modal dialog for editing a RowModel as a table, with buttons to insert, delete and move rows.
 * Depending on the table settings the rows appear in one table; or split into a fixed left table
 * and a scrolling main table over the same model; or transposed, with a list of row headers and an
 * optional read-only header table. Both tables get copied key maps in which Enter, Tab-like moves,
 * arrows and Ctrl-Tab run actions that commit the open edit, cross between the fixed and main
 * tables and restart editing with the text selected. Selection and scroll-bar listeners keep the
 * two tables on the same row. Optional record views above and below the table come from named
 * record sources; close commits edits, trims empty trailing rows and releases those records, and
 * destruct puts the default key bindings back.
 */
package ch.talterio.jastine.tableedit;

import ch.talterio.jastine.model.ColumnKind;
import ch.talterio.jastine.model.EditContext;
import ch.talterio.jastine.model.Record;
import ch.talterio.jastine.model.RecordSource;
import ch.talterio.jastine.model.Row;
import ch.talterio.jastine.model.RowModel;
import ch.talterio.jastine.model.TableSettings;
import ch.talterio.jastine.Application;
import ch.talterio.jastine.HelpTopics;
import ch.talterio.jfw.Framework;
import ch.talterio.jfw.MessageDialog;
import ch.talterio.jfw.swing.DirtyAware;
import ch.talterio.jfw.swing.FwAction;
import ch.talterio.jfw.swing.FwButton;
import ch.talterio.jfw.swing.FwDialog;
import ch.talterio.jfw.swing.FwLabel;
import ch.talterio.jfw.swing.FwPanel;
import ch.talterio.jfw.swing.FwScrollBar;
import ch.talterio.jfw.swing.FwScrollPane;
import ch.talterio.jfw.swing.WysiwygComboBox;
import ch.talterio.jfw.tools.EntrySyntax;

import java.awt.AWTEvent;
import java.awt.Adjustable;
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

/**
 * TableEditDialog
 */
public class TableEditDialog extends FwDialog {

	// Statics

	private static final boolean FLAG_OFF = false;
	/**
	 * Returned by onOk and onHelp and passed to EntrySyntax.setActive when the dialog closes.
	 */
	private static final boolean FLAG_ON = true;
	/**
	 * Public value -1, the same index JTable's getSelectedRow returns when no row is selected.
	 */
	public static final int NO_SELECTION = -1;

	// Members

	private RowModel headerRows;
	/**
	 * The edited model. Both tables show it, and the insert, delete, move and trim steps change it
	 * directly.
	 */
	private RowModel rows;
	/**
	 * Told of row changes after inserts, moves and removals; every call checks for null, but
	 * initialize reads its page context when the model's owner is not a Row, so it must be set in
	 * that case.
	 */
	private RowListener listener;
	private FwPanel mainPanel = new FwPanel();
	private FwPanel buttonPanel = new FwPanel();
	/**
	 * Always created, but it only gets rows and a scroll pane in split mode or in transposed mode
	 * with header rows.
	 */
	private EditTable fixedTable = null;
	private EditTable mainTable = null;
	/**
	 * Stays null when there is no fixed area; getScrollArea and handleEvent test it to tell the
	 * one-table layout from the two-table one.
	 */
	private FwScrollPane fixedScrollPane;
	private FwScrollPane mainScrollPane;
	private FwPanel topPanel = new FwPanel();
	private FwPanel footerPanel = new FwPanel();
	private FwButton insertButton = null;
	/**
	 * Built lazily by getScrollArea and cached, so it must first be requested after the scroll
	 * panes exist.
	 */
	private JComponent scrollArea;

	private FwAction insertAction = null;
	private FwAction deleteAction = null;
	private FwAction moveUpAction = null;
	private FwAction moveDownAction = null;

	/**
	 * Top and bottom blocks: each has a record source looked up by name, a record created from it
	 * in createTables, a view editing that record, an offset passed to createView and a FlowLayout
	 * alignment.
	 */
	private RecordSource topSource = null;
	private Record topRecord = null;
	private RowListener topEditor;
	private int topOffset;
	private int topAlignment;
	private RecordSource bottomSource = null;
	private Record bottomRecord = null;
	private RowListener bottomEditor;
	private int bottomOffset;
	private int bottomAlignment;
	/**
	 * -1 means the main scroll pane keeps its computed preferred height; any other value replaces
	 * that height.
	 */
	private int fixedHeight = -1;
	/**
	 * Passed to createRecord for the top and bottom records.
	 */
	private EditContext context;

	/**
	 * The move-down button, which Ctrl-Shift-Tab focuses; startFocus is the target of Ctrl-Tab.
	 */
	private JComponent lastButton;
	private JComponent startFocus;

	/**
	 * These maps are the copies installed on the tables; the default maps below are the originals
	 * that restoreKeyBindings puts back.
	 */
	private InputMap mainInputMap;
	private ActionMap mainActionMap;
	private InputMap fixedInputMap;
	private ActionMap fixedActionMap;

	private InputMap defaultMainInputMap;
	private ActionMap defaultMainActionMap;
	private InputMap defaultFixedInputMap;
	private ActionMap defaultFixedActionMap;
	private TableSettings settings;
	/**
	 * One row height shared by the tables and the row-header list so their rows stay level.
	 */
	private int rowHeight;
	/**
	 * Used in handleEvent to test whether the event source is the dialog and to get its screen
	 * position.
	 */
	private TableEditDialog self;

	/**
	 * No top or bottom block; the alignments passed on are placeholders that only matter when a
	 * source name is given.
	 */
	public TableEditDialog(final Frame frame, final RowModel rows, final RowListener listener,
			final String title) {

		this(frame, rows, listener, title, null, 0, FlowLayout.LEFT, null, 0, FlowLayout.RIGHT);
	}

	public TableEditDialog(final Dialog dialog, final RowModel rows, final RowListener listener,
			final String title) {

		this(dialog, rows, listener, title, null, 0, FlowLayout.LEFT, null, 0, FlowLayout.RIGHT);
	}

	/**
	 * Constructor for modal dialog; loff and lalign are not used.
	 */
	public TableEditDialog(final Dialog dialog, final RowModel rows, final RowListener listener,
			final String title, final int loff, final int lalign) {
		this(dialog, rows, listener, title, null, 0, FlowLayout.LEFT, null, 0, FlowLayout.RIGHT);
	}

	/**
	 * Passes fixedHeight -1, so the scroll pane keeps its computed height.
	 */
	public TableEditDialog(final Dialog dialog, final RowModel rows, final RowListener listener,
			final String title, final String topSource, final int loff, final int lalign,
			final String bottomSource, final int boff, final int balign) {

		this(dialog, rows, listener, title, topSource, loff, lalign, bottomSource, boff, balign, -1);
	}

	/**
	 * noCol and noRow of -1 let selectInitialCell pick the starting cell itself.
	 */
	public TableEditDialog(final Dialog dialog, final RowModel rows, final RowListener listener,
			final String title, final String topSource, final int loff, final int lalign,
			final String bottomSource, final int boff, final int balign, final int fixedHeight) {

		this(dialog, rows, listener, title, topSource, loff, lalign, bottomSource, boff, balign, fixedHeight,
				-1, -1);
	}

	public TableEditDialog(final Dialog dialog, final RowModel rows, final RowListener listener,
			final String title, final String topSource, final int loff, final int lalign,
			final String bottomSource, final int boff, final int balign, final int fixedHeight,
			final int noCol, final int noRow) {
		// EntrySyntax is switched off here and back on in close. The Frame-owned constructor below
		// leaves it as it is.
		super(dialog, title, true);
		EntrySyntax.setActive(FLAG_OFF);
		initialize(rows, listener, title, topSource, loff, lalign, bottomSource, boff, balign, fixedHeight,
				noCol, noRow);
	}

	public TableEditDialog(final Frame parent, final RowModel rows, final RowListener listener,
			final String title, final String topSource, final int loff, final int lalign,
			final String bottomSource, final int boff, final int balign) {

		this(parent, rows, listener, title, topSource, loff, lalign, bottomSource, boff, balign, -1);
	}

	public TableEditDialog(final Frame parent, final RowModel rows, final RowListener listener,
			final String title, final String topSource, final int loff, final int lalign,
			final String bottomSource, final int boff, final int balign, final int fixedHeight) {
		this(parent, rows, listener, title, topSource, loff, lalign, bottomSource, boff, balign, fixedHeight,
				-1, -1);
	}

	public TableEditDialog(final Frame parent, final RowModel rows, final RowListener listener,
			final String title, final String topSource, final int loff, final int lalign,
			final String bottomSource, final int boff, final int balign, final int fixedHeight,
			final int noCol, final int noRow) {

		// Modal, like the Dialog-owned variant, but without changing EntrySyntax.
		super(parent, title, true);

		initialize(rows, listener, title, topSource, loff, lalign, bottomSource, boff, balign, fixedHeight,
				noCol, noRow);
	}

	/**
	 * The order matters: settings are needed by createTables, createTables must build the content
	 * before pack sizes the dialog, and selectInitialCell runs last, once the tables hold rows and
	 * are laid out.
	 */
	private void initialize(final RowModel rows, final RowListener listener, final String title,
			final String topSource, final int loff, final int lalign, final String bottomSource,
			final int boff, final int balign, final int fixedHeight, final int noCol, final int noRow) {

		this.self = this;
		this.rows = rows;
		this.fixedHeight = fixedHeight;
		this.listener = listener;
		// Settings are looked up per row model and decide fixed columns, transposition, title,
		// description and help topics.
		this.settings = Application.getInstance().getRepository().getTableSettings(this.rows);
		// The context comes from the owning Row when there is one, else from the listener's page.
		if (this.rows.getOwner() instanceof Row) {
			context = this.rows.getOwner();
		} else {
			context = listener.getPage().getContext();
		}

		// A null title falls back to the settings' title; any other title was already set by the
		// super constructor.
		if (title == null) {
			this.setTitle(this.settings.getTitle());
		}
		this.setResizable(true);
		// Modalität
		this.setOptions(33);

		// Taken before the tables are built; Ctrl-Tab moves focus back to this component.
		this.startFocus = getFirstFocusComponent();

		// Offset and alignment are only stored when a source name is given; a null name leaves the
		// block out.
		if (topSource != null) {
			this.topSource = Application.getInstance().getRepository()//
					.getRecordSource(topSource);
			this.topOffset = loff;
			this.topAlignment = lalign;
		}

		if (bottomSource != null) {
			this.bottomSource = Application.getInstance().getRepository()//
					.getRecordSource(bottomSource);
			this.bottomOffset = boff;
			this.bottomAlignment = balign;
		}

		this.createTables();
		this.pack();

		// Only the width is clamped to the screen: a dialog packed 2000 px wide on a 1920 px
		// screen becomes 1920 px wide, and its height is kept even if taller than the screen.
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		if (this.getSize().getWidth() > screen.getWidth()) {
			this.setSize((int) screen.getWidth(), this.getSize().height);
		}

		this.selectInitialCell(noCol, noRow);
	}

	/**
	 * Mouse clicks that would move focus away from an open cell editor first try to commit it; if
	 * the editor refuses its value, the click is consumed and not passed on.
	 */
	@Override
	protected void handleEvent(Component source, AWTEvent event) {
		if (event instanceof MouseEvent) {
			MouseEvent me = (MouseEvent) event;
			// The event point is added to the dialog's screen origin so it can be compared with
			// the screen rectangles of the scroll panes.
			Point p = me.getPoint();
			Point el = self.getLocationOnScreen();
			Point background = new Point(el.x + p.x, el.y + p.y);

			Point loctable = getScrollArea().getLocationOnScreen();
			Rectangle table = new Rectangle(loctable.x, loctable.y, getScrollArea().getWidth(), getScrollArea()
					.getHeight());
			if (fixedScrollPane != null) {
				Point fixed = fixedScrollPane.getLocationOnScreen();
				Rectangle fixedArea = new Rectangle(fixed.x, fixed.y, fixedScrollPane.getWidth(), fixedScrollPane
						.getHeight());
				Point main = mainScrollPane.getLocationOnScreen();
				Rectangle mainArea = new Rectangle(main.x, main.y, mainScrollPane.getWidth(), mainScrollPane
						.getHeight());

				// A click in one table while the other is editing commits that edit first, so the
				// value is stored before the selection changes.
				if (me.getClickCount() > 0
						&& ((fixedArea.contains(background) && mainTable.isEditing()) || (mainArea
								.contains(background) && fixedTable.isEditing()))) {
					if (!commitEdits()) {
						me.consume();
						return;
					}
				}
			}
			// A click outside the table area on the dialog itself commits only when it lands on a
			// focusable component; clicks on bare panels are ignored, so clicking the background
			// does not force a commit.
			if (!table.contains(background) && source == self && me.getClickCount() > 0) {
				Component clickedComp = SwingUtilities.getDeepestComponentAt(source, me.getPoint().x,
						me.getPoint().y);
				if (clickedComp instanceof JPanel) {
					// ignore
				} else if (clickedComp instanceof JComponent) {
					if (((JComponent) clickedComp).isFocusable()) {
						if (!commitEdits()) {
							me.consume();
							return;
						}
					}
				}
			}

		}
		// Reached for every event except a click whose commit failed.
		super.handleEvent(source, event);
	}

	/**
	 * Creates the GUI components for the EditTable.
	 */
	private void createTables() {

		// Both tables are always created, and each one's selection listener copies the row
		// selection to the other through syncSelection.
		fixedTable = new EditTable();
		mainTable = new EditTable();
		fixedTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

			public void valueChanged(ListSelectionEvent e) {
				syncSelection(fixedTable);
			}
		});
		mainTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

			public void valueChanged(ListSelectionEvent e) {
				syncSelection(mainTable);
			}

		});
		// Installed before the tables are placed in scroll panes; this needs both tables to exist.
		installKeyBindings();
		mainScrollPane = new FwScrollPane(mainTable);
		mainScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);

		// A model without rows gets one through insertRow(-1), so there is always a cell to select
		// and edit.
		if (rows.getRowCount() == 0) {
			// empty table: insert a row
			rows.insertRow(-1);
		}

		// Split mode: the main table shows the scrolling columns and the fixed table, set up
		// below, shows the first fixedColumnCount columns of the same rows.
		if (settings.getFixedColumnCount() > 0 && !settings.isTransposed()) {
			mainTable.setSplitRows(rows, settings.getFixedColumnCount(), ColumnKind.SCROLLING);
		} else {
			mainTable.setRows(rows);
		}
		mainTable.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
		// The main table's row height is copied to the fixed table so both draw rows at the same
		// positions.
		rowHeight = mainTable.getRowHeight();
		if (settings.getFixedColumnCount() > 0 && !settings.isTransposed()) {
			fixedTable.setSplitRows(rows, settings.getFixedColumnCount(), ColumnKind.FIXED);
			fixedScrollPane = new FwScrollPane(fixedTable);
			fixedScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
			fixedScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
			fixedTable.setRowSelectionAllowed(true);
			fixedTable.setColumnSelectionAllowed(false);
			fixedTable.getTableHeader().setResizingAllowed(false);
			fixedTable.setRowHeight(rowHeight); // for synching
			// The fixed pane has no vertical bar of its own; it follows the main pane's vertical
			// bar value.
			mainScrollPane.getVerticalScrollBar().addAdjustmentListener(new AdjustmentListener() {

				public void adjustmentValueChanged(AdjustmentEvent e) {
					fixedScrollPane.getVerticalScrollBar().setValue(e.getValue());
				}
			});
			// Whenever the main pane shows or hides its horizontal bar, the fixed pane does the
			// same, so both viewports keep the same height and the rows stay level.
			mainScrollPane.setHorizontalScrollBar(new FwScrollBar(Adjustable.HORIZONTAL) {

				@Override
				public void setVisible(boolean v) {
					if (v && !fixedScrollPane.getHorizontalScrollBar().isVisible()) {
						fixedScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
						fixedScrollPane.revalidate();
						fixedScrollPane.repaint();
					} else
						if (!v && fixedScrollPane.getHorizontalScrollBar().isVisible()) {
							fixedScrollPane
									.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
							fixedScrollPane.revalidate();
							fixedScrollPane.repaint();
						}
					super.setVisible(v);
				}
			});
		} else if (settings.isTransposed()) {
			headerRows = settings.getHeaderRows();
			JList rowHeader = new JList(settings.getRowHeaders());
			rowHeader.setCellRenderer(new RowHeaderRenderer(mainTable));
			rowHeader.setEnabled(false);
			// The shared row height is the largest of the table's own row height and each header
			// label's preferred height; with a table height of 16 and labels of 18 and 22 it
			// becomes 22.
			for (int i = 0; i < rowHeader.getModel().getSize(); i++) {
				rowHeight = Math.max(rowHeader
						.getCellRenderer()
						.getListCellRendererComponent(rowHeader,
								rowHeader.getModel().getElementAt(i), i, false, false).getPreferredSize().height,
						rowHeight);
			}
			rowHeader.setFixedCellHeight(rowHeight);
			mainTable.setRowHeight(rowHeight); // for synching
			// Preferred height is rows times row height plus header and horizontal bar heights;
			// for example 5 × 22 + 20 + 17 = 147 px. The preferred width is kept.
			int scrollPaneHeight = mainTable.getRowCount() * rowHeight + mainTable.getTableHeader()//
					.getPreferredSize().height
					+ mainScrollPane.getHorizontalScrollBar().getPreferredSize().height;

			mainScrollPane.setPreferredSize(new Dimension(mainScrollPane.getPreferredSize().width,
					scrollPaneHeight));
			// With header rows, the row-header list sits left of a read-only fixed table of header
			// rows; without them it becomes the main pane's row header.
			if (headerRows != null) {
				fixedTable.setRows(headerRows);
				fixedScrollPane = new FwScrollPane(fixedTable);

				fixedScrollPane.setRowHeaderView(rowHeader);
				fixedScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
				// Both panes always show a horizontal bar so their viewports have the same height.
				fixedScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
				mainScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);

				fixedTable.setRowSelectionAllowed(false);
				fixedTable.setColumnSelectionAllowed(false);
				fixedTable.getTableHeader().setResizingAllowed(false);
				fixedTable.setEnabled(false);
				fixedTable.setRowHeight(rowHeight); // for synching
				// Draws cells like column-header cells, taking colours and font from the table's
				// header when there is one, and is used as the default header renderer of both
				// tables.
				DefaultTableCellRenderer headerRenderer = new DefaultTableCellRenderer() {

					@Override
					public Component getTableCellRendererComponent(JTable t, Object v, boolean isSelected,
							boolean hasFocus, int row, int column) {

						if (t != null) {
							JTableHeader header = t.getTableHeader();

							if (header != null) {
								// set foreground and background from the table header
								setForeground(header.getForeground());
								setBackground(header.getBackground());
								setFont(header.getFont());
							}
						}

						setText((v == null) ? "" : v.toString()); //$NON-NLS-1$
						// set border from the table header
						setBorder(UIManager.getBorder("TableHeader.cellBorder")); //$NON-NLS-1$
						return this;
					}
				};

				headerRenderer.setHorizontalAlignment(SwingConstants.CENTER);
				mainTable.getTableHeader().setDefaultRenderer(headerRenderer);
				fixedTable.getTableHeader().setDefaultRenderer(headerRenderer);
				mainScrollPane.getVerticalScrollBar().addAdjustmentListener(new AdjustmentListener() {

					public void adjustmentValueChanged(AdjustmentEvent e) {
						fixedScrollPane.getVerticalScrollBar().setValue(e.getValue());
					}
				});
				// Same show/hide pairing of horizontal bars as in split mode.
				mainScrollPane.setHorizontalScrollBar(new FwScrollBar(Adjustable.HORIZONTAL) {

					@Override
					public void setVisible(boolean v) {
						if (v && !fixedScrollPane.getHorizontalScrollBar().isVisible()) {
							fixedScrollPane
									.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
							fixedScrollPane.revalidate();
							fixedScrollPane.repaint();
						} else
							if (!v && fixedScrollPane.getHorizontalScrollBar().isVisible()) {
								fixedScrollPane
										.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
								fixedScrollPane.revalidate();
								fixedScrollPane.repaint();
							}
						super.setVisible(v);
					}
				});
			} else {
				mainScrollPane.setRowHeaderView(rowHeader);
			}

		}

		// A given fixedHeight replaces the preferred height computed above, including the
		// transposed one.
		if (fixedHeight != -1) {
			int scrollPaneHeight = fixedHeight;
			mainScrollPane.setPreferredSize(new Dimension(mainScrollPane.getPreferredSize().width,
					scrollPaneHeight));
			mainScrollPane.setSize(mainScrollPane.getPreferredSize());
		}

		buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 5));
		buttonPanel.add(insertButton = new FwButton(this.getInsertAction()));
		buttonPanel.add(new FwButton(this.getDeleteAction()));
		buttonPanel.add(new FwButton(this.getMoveUpAction()));
		// The move-down button is kept as lastButton, the component Ctrl-Shift-Tab focuses.
		lastButton = new FwButton(this.getMoveDownAction());
		buttonPanel.add(lastButton);

		mainPanel.setLayout(new BorderLayout());
		// Without top and bottom blocks the buttons sit directly above the scroll area.
		if (topSource == null && bottomSource == null) {

			final FwPanel p = new FwPanel(new BorderLayout());
			p.add(buttonPanel, BorderLayout.NORTH);
			p.add(getScrollArea(), BorderLayout.CENTER);

			mainPanel.add(p, BorderLayout.CENTER);
		} else {
			FwPanel p = new FwPanel(new BorderLayout());
			// With blocks, the panel's preferred size adds the block heights to the scroll pane's
			// height and takes the widest width; a 300 × 200 pane with a 400 × 60 top block gives
			// 400 × 260.
			int h = mainScrollPane.getPreferredSize().height;
			int w = mainScrollPane.getPreferredSize().width;

			if (topSource != null) {
				// The record is created here and released in close. The cast below requires the
				// created view to be a PageView.
				topRecord = this.topSource.createRecord(null, context);

				topEditor = Application.getInstance().createView(topRecord, this.topOffset);
				topEditor.hideClientButtons(); // Keine Buttons 'newClient' bzw. 'business'
				topEditor.hidePagingButtons(); // Keine Buttons 'prev' bzw. 'next'
				topEditor.disableUpdateCallback(); // No Update-Callback
				((PageView) topEditor).scaleFont(1.1);

				topPanel.setLayout(new FlowLayout(this.topAlignment, 0, 5));
				topPanel.add(topEditor.getViewComponent());
				h += topPanel.getPreferredSize().height;
				w = Math.max(w, topPanel.getPreferredSize().width);
				// Minimum and maximum heights are pinned to the preferred height plus 10, so the
				// top block keeps its height when the dialog is resized.
				topPanel.setMinimumSize(new Dimension(topPanel.getMinimumSize().width, topPanel
						.getPreferredSize().height + 10));
				topPanel.setMaximumSize(new Dimension(topPanel.getMaximumSize().width, topPanel
						.getPreferredSize().height + 10));
			}
			if (bottomSource != null) {
				bottomRecord = this.bottomSource.createRecord(null, context);

				bottomEditor = Application.getInstance().createView(bottomRecord, this.bottomOffset);
				bottomEditor.hideClientButtons(); // Keine Buttons 'newClient' bzw. 'business'
				bottomEditor.hidePagingButtons(); // Keine Buttons 'prev' bzw. 'next'
				bottomEditor.disableUpdateCallback(); // No Update-Callback
				((PageView) bottomEditor).scaleFont(1.1);

				footerPanel.setLayout(new FlowLayout(this.bottomAlignment, 0, 5));
				footerPanel.add(bottomEditor.getViewComponent());
				h += footerPanel.getPreferredSize().height;
				w = Math.max(w, footerPanel.getPreferredSize().width);
				// Same height pinning as for the top block.
				footerPanel.setMinimumSize(new Dimension(footerPanel.getMinimumSize().width, footerPanel
						.getPreferredSize().height + 10));
				footerPanel.setMaximumSize(new Dimension(footerPanel.getMaximumSize().width, footerPanel
						.getPreferredSize().height + 10));
			}

			p.setPreferredSize(new Dimension(w, h));

			if (topSource != null) {
				p.add(topPanel, BorderLayout.NORTH);
			}
			final FwPanel q = new FwPanel(new BorderLayout());
			q.add(buttonPanel, BorderLayout.NORTH);
			q.add(getScrollArea(), BorderLayout.CENTER);
			p.add(q, BorderLayout.CENTER);

			if (bottomSource != null) {
				p.add(footerPanel, BorderLayout.SOUTH);
			}
			mainPanel.add(p, BorderLayout.CENTER);
		}
		getContentPane().add(mainPanel, BorderLayout.CENTER);

		// Description
		String description = settings.getDescription();
		if (description != null) {
			FwPanel desc = new FwPanel(new FlowLayout(FlowLayout.LEFT));
			desc.add(new FwLabel(description));
			FwPanel southpanel = getSouthPanel();
			getContentPane().remove(southpanel);
			FwPanel panel = new FwPanel(new BorderLayout());
			panel.add(desc, BorderLayout.CENTER);
			panel.add(southpanel, BorderLayout.EAST);

			getContentPane().add(panel, BorderLayout.SOUTH);
		}
	}

	/**
	 * Returns the fixed pane at the west and the main pane in the centre when a fixed pane exists,
	 * else the main pane itself. The result is cached on the first call, which createTables makes
	 * after both panes are set up.
	 */
	public JComponent getScrollArea() {
		if (scrollArea == null) {
			if (fixedScrollPane != null) {
				scrollArea = new FwPanel(new BorderLayout());
				scrollArea.add(fixedScrollPane, BorderLayout.WEST);
				scrollArea.add(mainScrollPane, BorderLayout.CENTER);
			} else {
				scrollArea = mainScrollPane;
			}
		}
		return scrollArea;
	}

	/**
	 * Returns the footerPanel.
	 * 
	 * @return the footerPanel
	 */
	public FwPanel getFooterPanel() {
		return footerPanel;
	}

	/**
	 * Creates the insert action.
	 */
	private FwAction getInsertAction() {

		// Created once and reused. The tooltip key depends on whether the model's rows are shown
		// as columns; the same pattern holds for the other three actions.
		if (insertAction == null) {

			String toolTip = settings.isTransposed() ? "_SpalteEinfuegenToolTip" : "_ZeileEinfuegenToolTip";
			insertAction = new FwAction(new ImageIcon(Framework.getInstance().getImage("RowInsertBefore24.gif")), toolTip) {

				public void execute(ActionEvent e) {
					insertRow();
				}
			};
		}
		return insertAction;
	}

	/**
	 * Creates the delete action.
	 */
	private FwAction getDeleteAction() {

		if (deleteAction == null) {
			String toolTip = settings.isTransposed() ? "_SpalteLoeschenToolTip" : "_ZeileLoeschenToolTip";
			deleteAction = new FwAction(new ImageIcon(Framework.getInstance().getImage("RowDelete24.gif")), toolTip) {

				public void execute(ActionEvent e) {
					deleteSelectedRows();
				}

			};
		}
		return deleteAction;
	}

	/**
	 * Creates the move up action.
	 */
	private FwAction getMoveUpAction() {

		if (moveUpAction == null) {
			String toolTip = settings.isTransposed() ? "_SpalteLinksSchiebenToolTip" : "_ZeileAufwaertsSchiebenToolTip";
			moveUpAction = new FwAction(new ImageIcon(Framework.getInstance().getImage("Up24.gif")), toolTip) {

				public void execute(ActionEvent e) {
					shiftSelectedRows(true);
				}

			};
		}
		return moveUpAction;
	}

	/**
	 * Creates the move down action.
	 */
	private FwAction getMoveDownAction() {

		if (moveDownAction == null) {
			String toolTip = settings.isTransposed() ? "_SpalteRechtsSchiebenToolTip" : "_ZeileAbwaertsSchiebenToolTip";
			moveDownAction = new FwAction(new ImageIcon(Framework.getInstance().getImage("Down24.gif")), toolTip) {

				public void execute(ActionEvent e) {
					shiftSelectedRows(false);
				}
			};
		}
		return moveDownAction;
	}

	/**
	 * Inserts a new row in the table.
	 */
	private void insertRow() {
		// Nothing happens if the open edit cannot be committed. In transposed mode the model row
		// is the selected column; the old cell coordinates are then reselected and editing starts
		// there.
		if (commitEdits()) {
			int row = mainTable.getSelectedRow();
			int column = mainTable.getSelectedColumn();
			if (settings.isTransposed()) {
				rows.insertRow(column);
			} else {
				rows.insertRow(row);
			}
			mainTable.changeSelection(row, column, false, false);
			mainTable.startEditing();
			Application.getInstance().getDocument().setDirty(true);
			if (listener != null) {
				listener.rowsChanged();
			}
		}
	}

	/**
	 * Inserts a new row at the selected row of the main table.
	 */
	protected void removeSelectedRow() {
		// Inserts a row at the main table's selected row, passing -1 when nothing is selected,
		// which is how focusLastRow calls it. Unlike insertRow it does not mark the document
		// dirty.
		if (commitEdits()) {
			rows.insertRow(mainTable.getSelectedRow());
			mainTable.changeSelection(mainTable.getSelectedRow(), mainTable.getSelectedColumn(), false, false);
			if (listener != null) {
				listener.rowsChanged();
			}
		}
	}

	/**
	 * handle deleting the rows
	 */
	private void deleteSelectedRows() {
		int[] selectedRows = null;
		// In transposed mode each model row is a column, so the selected columns give the model
		// indices.
		if (settings.isTransposed()) {
			selectedRows = mainTable.getSelectedColumns();
		} else {
			selectedRows = mainTable.getSelectedRows();
		}
		int selectedRow = mainTable.getSelectedRow();
		int selectedColumn = mainTable.getSelectedColumn();
		if (selectedRows.length > 0) {
			// A result of 0 from the confirm dialog is taken as confirmation; any other answer
			// leaves the rows in place.
			if (MessageDialog.showConfirm("_ProgramName",
					selectedRows.length > 1 ? "_ConfirmRowsDelete" : "_ConfirmRowDelete", 3, 0) == 0) {
				if (commitEdits()) {
					// Rows are removed from the highest index down so earlier removals do not
					// shift later ones; selected rows 2, 3 and 5 are removed as 5, 3, 2.
					for (int i = selectedRows.length - 1; i >= 0; i--) {
						rows.removeRow(selectedRows[i]);
					}
					Application.getInstance().getDocument().setDirty(true);
				}
			}
			// rowsRemoved is called whenever something was selected, whether or not rows were
			// actually removed.
			if (listener != null) {
				listener.rowsRemoved(rows);
			}

			// if a selected row is higher than the resulting (row count - 1), then set the selected row -1
			if (settings.isTransposed()) {
				if (mainTable.getColumnCount() < (selectedColumn + 1)) {
					selectedColumn = mainTable.getColumnCount() - 1;
				}
			} else {
				if (mainTable.getRowCount() < (selectedRow + 1)) {
					selectedRow = mainTable.getRowCount() - 1;
				}
			}

			mainTable.changeSelection(selectedRow, selectedColumn, false, false);
			mainTable.startEditing();
		}
	}

	/**
	 * @param up
	 */
	private void shiftSelectedRows(boolean up) {
		int[] selectedRows = null;
		if (settings.isTransposed()) {
			selectedRows = mainTable.getSelectedColumns();
		} else {
			selectedRows = mainTable.getSelectedRows();
		}
		int selectedRow = mainTable.getSelectedRow();
		int selectedColumn = mainTable.getSelectedColumn();
		// Moving needs a committed edit and a selection. The bounds check below stops a block from
		// moving past either end: up needs a first index above 0, down needs a last index below
		// the row count minus 1.
		boolean ok = commitEdits() && selectedRows.length > 0;

		if (ok) {
			ok = up ? selectedRows[0] > 0 : selectedRows[selectedRows.length - 1] < rows.getRowCount() - 1;
		}

		if (ok) {
			// The selection is shifted before the model, so the moved block stays selected;
			// selected rows 2 to 3 moved up become selection 1 to 2 and moveRows(2, 3, 1).
			int delta = up ? -1 : 1;
			if (settings.isTransposed()) {
				mainTable.getColumnModel()
						.getSelectionModel()
						.setSelectionInterval(selectedRows[0] + delta,
								selectedRows[selectedRows.length - 1] + delta);
			} else {
				mainTable.getSelectionModel()
						.setSelectionInterval(selectedRows[0] + delta,
								selectedRows[selectedRows.length - 1] + delta);
			}
			rows.moveRows(selectedRows[0], selectedRows[selectedRows.length - 1], selectedRows[0] + delta);
			if (listener != null) {
				listener.rowsChanged();
			}
			Application.getInstance().getDocument().setDirty(true);
			// In transposed mode changeSelection replaces the column selection, so the shifted
			// column interval is set again afterwards.
			if (settings.isTransposed()) {
				mainTable.changeSelection(selectedRow, selectedColumn + delta, false, false);
				mainTable.getColumnModel()
						.getSelectionModel()
						.setSelectionInterval(selectedRows[0] + delta,
								selectedRows[selectedRows.length - 1] + delta);
			}
			mainTable.startEditing();
		}
	}

	/**
	 * delete all rows below the required size, if they don't have content
	 */
	private void trimRows() {
		if (commitEdits()) {
			// Removes trailing rows while the count is above the model's minimum and the last row
			// is empty, stopping at the first row with content. With 6 rows, a minimum of 3 and
			// rows 5 and 6 empty, two rows go and 4 remain.
			while (rows.getRowCount() > rows.getMinRowCount()) {
				if (rows.getRowAt(rows.getRowCount() - 1).isEmpty()) {
					rows.removeRow(rows.getRowCount() - 1);
					if (listener != null) {
						listener.rowsRemoved(rows);
					}
				} else {
					break;
				}
			}
		}
	}

	/**
	 * set the initial selected cell
	 * 
	 * @param noCol
	 * @param noRow
	 */
	private void selectInitialCell(int noCol, int noRow) {
		// noCol of -1 means the first column. The column counts over the fixed and main columns
		// together.
		mainTable.requestFocusInWindow();
		int column = 0;
		if (noCol == -1) {
			column = 0;
		} else {
			column = noCol;
		}
		// In transposed mode the first cell is always chosen, whatever noCol and noRow say.
		if (settings.isTransposed()) {
			mainTable.changeSelection(0, 0, false, false);
			mainTable.startEditing();
			// Focus and text selection run in a later event, after startEditing has put the editor
			// component in place.
			SwingUtilities.invokeLater(new Runnable() {

				public void run() {
					mainTable.getEditorComponent().requestFocus();
					Component comp = mainTable.getEditorComponent();
					selectEditorText(comp);
				}
			});
		} else
			if (noRow == -1) {
				int offset = 0;
				for (int i = 0; i < rows.getRowCount(); i++) {
					Row row = rows.getRowAt(i);
					boolean empty = row.isEmpty();
					if (empty) {
						// select the first empty row
						int count = i;
						if (settings.getFixedColumnCount() > 0) {
							if (column < settings.getFixedColumnCount()) {
								fixedTable.changeSelection(count, column, false, false);
								fixedTable.startEditing();
								SwingUtilities.invokeLater(new Runnable() {

									public void run() {
										fixedTable.getEditorComponent().requestFocus();
										Component comp = fixedTable.getEditorComponent();
										selectEditorText(comp);
									}
								});
							} else {
								mainTable.changeSelection(count, column - settings.getFixedColumnCount(), false, false);
								mainTable.startEditing();
								SwingUtilities.invokeLater(new Runnable() {

									public void run() {
										mainTable.getEditorComponent().requestFocus();
										Component comp = mainTable.getEditorComponent();
										selectEditorText(comp);
									}
								});
							}
						} else {
							mainTable.changeSelection(count, column, false, false);
							mainTable.startEditing();
							SwingUtilities.invokeLater(new Runnable() {

								public void run() {
									mainTable.getEditorComponent().requestFocus();
									Component comp = mainTable.getEditorComponent();
									selectEditorText(comp);
								}
							});
						}

						return;
					}
				}
				focusLastRow(column);
			} else {
				// the column counts over the fixed and main columns together, as above
				final EditTable table = column < settings.getFixedColumnCount() ? fixedTable : mainTable;
				table.changeSelection(noRow, table == mainTable ? column - settings.getFixedColumnCount() : column, false, false);
				table.startEditing();
				SwingUtilities.invokeLater(new Runnable() {

					public void run() {
						table.getEditorComponent().requestFocus();
						Component comp = table.getEditorComponent();
						selectEditorText(comp);
					}
				});
			}
	}

	/**
	 * @param column
	 */
	private void focusLastRow(int column) {
		// Clears the selection so removeSelectedRow inserts with index -1, then starts editing the
		// model's last row. With 2 fixed columns, column 1 is edited in the fixed table and column
		// 3 in the main table as its column 1.
		if (column == -1) {
			column = 0;
		}
		mainTable.clearSelection();
		// nothing is selected: add a new row
		removeSelectedRow();
		// select the last row
		final EditTable table;
		// The column counts over the fixed and main columns together: a fixed column is focused in
		// fixedTable, a later one in mainTable, shifted by the fixed column count.
		if (settings.isTransposed() || settings.getFixedColumnCount() <= 0) {
			table = mainTable;
		} else if (column >= settings.getFixedColumnCount()) {
			table = mainTable;
			column -= settings.getFixedColumnCount();
		} else {
			table = fixedTable;
		}
		table.changeSelection(rows.getRowCount() - 1, column, false, false);
		table.startEditing();
		SwingUtilities.invokeLater(new Runnable() {

			public void run() {
				table.getEditorComponent().requestFocus();
			}
		});
	}

	/**
	 * make copies from the default bindings, but keep their parents
	 */
	private void copyInputMaps() {

		// Each copy holds the default map's own entries and shares its parent, so bindings changed
		// here stay local to these two tables and the originals can be restored later.
		this.mainInputMap = new InputMap();
		mainInputMap.setParent(defaultMainInputMap.getParent());
		KeyStroke[] main = defaultMainInputMap.allKeys();
		for (int i = 0; i < main.length; i++) {
			mainInputMap.put(main[i], defaultMainInputMap.get(main[i]));
		}

		fixedInputMap = new InputMap();
		fixedInputMap.setParent(defaultFixedInputMap.getParent());
		KeyStroke[] fixed = defaultFixedInputMap.allKeys();
		for (int i = 0; i < fixed.length; i++) {
			fixedInputMap.put(fixed[i], defaultFixedInputMap.get(fixed[i]));
		}

		mainActionMap = new ActionMap();
		mainActionMap.setParent(defaultMainActionMap.getParent());
		Object[] objMain = defaultMainActionMap.allKeys();
		for (int i = 0; i < objMain.length; i++) {
			mainActionMap.put(objMain[i], defaultMainActionMap.get(objMain[i]));
		}

		fixedActionMap = new ActionMap();
		fixedActionMap.setParent(defaultFixedActionMap.getParent());
		Object[] objFixed = defaultFixedActionMap.allKeys();
		for (int i = 0; i < objFixed.length; i++) {
			fixedActionMap.put(objFixed[i], defaultFixedActionMap.get(objFixed[i]));
		}
	}

	/**
	 * install the new TableEdit key bindings
	 */
	private void installKeyBindings() {

		// get the default bindings
		defaultMainInputMap = SwingUtilities.getUIInputMap(mainTable, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		defaultMainActionMap = mainTable.getActionMap();
		defaultFixedInputMap = SwingUtilities.getUIInputMap(fixedTable, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		defaultFixedActionMap = fixedTable.getActionMap();

		// make copies from the default bindings, but keep their parents
		this.copyInputMaps();

		// bind the desired keys
		mainInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, InputEvent.CTRL_MASK),
				"focusCycleForward");
		mainInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, InputEvent.CTRL_MASK | InputEvent.SHIFT_MASK),
				"focusCycleBackward");
		fixedInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, InputEvent.CTRL_MASK),
				"focusCycleForward");
		fixedInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, InputEvent.CTRL_MASK | InputEvent.SHIFT_MASK),
				"focusCycleBackward");

		mainActionMap.put("focusCycleForward", new FocusCycleAction(true));
		mainActionMap.put("focusCycleBackward", new FocusCycleAction(false));
		fixedActionMap.put("focusCycleForward", new FocusCycleAction(true));
		fixedActionMap.put("focusCycleBackward", new FocusCycleAction(false));

		// Enter runs the same action as moving to the next column cell, so it moves along the row
		// instead of down.
		mainInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "selectNextColumnCell");
		fixedInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "selectNextColumnCell");
		// replace the navigation actions with ours
		Action nextMainAction = mainActionMap.get("selectNextColumnCell");
		final NextColumnCellAction nextMain = new NextColumnCellAction(mainTable, nextMainAction);
		mainActionMap.put("selectNextColumnCell", nextMain);
		Action nextFixedAction = fixedActionMap.get("selectNextColumnCell");
		final NextColumnCellAction nextFixed = new NextColumnCellAction(fixedTable, nextFixedAction);
		fixedActionMap.put("selectNextColumnCell", nextFixed);

		// Moving to the previous cell is not row-wise, so it may cross from the main table into
		// the fixed one; the row moves below pass true and stay inside their table.
		Action prevMainCellAction = mainActionMap.get("selectPreviousColumnCell");
		RowNavigationAction prevMainCell = new RowNavigationAction(mainTable, prevMainCellAction, false);
		mainActionMap.put("selectPreviousColumnCell", prevMainCell);
		Action prevFixedCellAction = fixedActionMap.get("selectPreviousColumnCell");
		RowNavigationAction prevFixedCell = new RowNavigationAction(fixedTable, prevFixedCellAction, false);
		fixedActionMap.put("selectPreviousColumnCell", prevFixedCell);

		Action prevMainRowAction = mainActionMap.get("selectPreviousRow");
		RowNavigationAction prevMainRow = new RowNavigationAction(mainTable, prevMainRowAction, true);
		mainActionMap.put("selectPreviousRow", prevMainRow);
		Action prevFixedRowAction = fixedActionMap.get("selectPreviousRow");
		RowNavigationAction prevFixedRow = new RowNavigationAction(fixedTable, prevFixedRowAction, true);
		fixedActionMap.put("selectPreviousRow", prevFixedRow);

		Action nextMainRowAction = mainActionMap.get("selectNextRow");
		RowNavigationAction nextMainRow = new RowNavigationAction(mainTable, nextMainRowAction, true);
		mainActionMap.put("selectNextRow", nextMainRow);
		Action nextFixedRowAction = fixedActionMap.get("selectNextRow");
		RowNavigationAction nextFixedRow = new RowNavigationAction(fixedTable, nextFixedRowAction, true);
		fixedActionMap.put("selectNextRow", nextFixedRow);

		Action firstMainRowAction = mainActionMap.get("selectFirstRow");
		RowNavigationAction firstMainRow = new RowNavigationAction(mainTable, firstMainRowAction, true);
		mainActionMap.put("selectFirstRow", firstMainRow);
		Action firstFixedRowAction = fixedActionMap.get("selectFirstRow");
		RowNavigationAction firstFixedRow = new RowNavigationAction(fixedTable, firstFixedRowAction, true);
		fixedActionMap.put("selectFirstRow", firstFixedRow);

		Action lastMainRowAction = mainActionMap.get("selectLastRow");
		RowNavigationAction lastMainRow = new RowNavigationAction(mainTable, lastMainRowAction, true);
		mainActionMap.put("selectLastRow", lastMainRow);
		Action lastFixedRowAction = fixedActionMap.get("selectLastRow");
		RowNavigationAction lastFixedRow = new RowNavigationAction(fixedTable, lastFixedRowAction, true);
		fixedActionMap.put("selectLastRow", lastFixedRow);

		// The copies are installed as the tables' UI maps, so the key handling above takes effect
		// only from here on.
		SwingUtilities.replaceUIInputMap(mainTable, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, mainInputMap);
		SwingUtilities.replaceUIActionMap(mainTable, mainActionMap);
		SwingUtilities.replaceUIInputMap(fixedTable, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, fixedInputMap);
		SwingUtilities.replaceUIActionMap(fixedTable, fixedActionMap);
		// remove traversal-keys
		Set forwardKeysMain = new HashSet();
		mainTable.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, forwardKeysMain);
		Set forwardKeysFixed = new HashSet();
		fixedTable.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, forwardKeysFixed);
		Set backKeysMain = new HashSet();
		mainTable.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, backKeysMain);
		Set backKeysFixed = new HashSet();
		fixedTable.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, backKeysFixed);
	}

	/**
	 * restores default keybindings
	 */
	private void restoreKeyBindings() {
		// Puts back the maps captured in installKeyBindings; destruct calls this before the tables
		// are destructed.
		SwingUtilities.replaceUIInputMap(mainTable, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, defaultMainInputMap);
		SwingUtilities.replaceUIActionMap(mainTable, defaultMainActionMap);
		SwingUtilities.replaceUIInputMap(fixedTable, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, defaultFixedInputMap);
		SwingUtilities.replaceUIActionMap(fixedTable, defaultFixedActionMap);
	}

	/**
	 * commit the edit value in the cell
	 * 
	 * @return ok or not
	 */
	private boolean commitEdits() {
		// The fixed table is only committed if the main table's commit succeeded. A false result
		// means an editor refused to stop, and every caller then leaves the table unchanged.
		boolean ok = true;
		if (mainTable.isEditing()) {
			ok = mainTable.getCellEditor().stopCellEditing();
		}
		if (ok && fixedTable.isEditing()) {
			ok = fixedTable.getCellEditor().stopCellEditing();
		}
		return ok;
	}

	/**
	 * cancel the edit value for the cell
	 */
	private void cancelEdits() {
		// Discards the open edit in both tables without storing it.
		if (mainTable.isEditing()) {
			mainTable.getCellEditor().cancelCellEditing();
		}
		if (fixedTable.isEditing()) {
			fixedTable.getCellEditor().cancelCellEditing();
		}
	}

	@Override
	public boolean onOk() {
		return FLAG_ON;
	}

	public boolean onHelp() {
		// Help cancels rather than commits any open edit. Topics are added in this order: the
		// settings topic, the page's help id with the listener's suffix, then the plain page help
		// id.
		cancelEdits();
		// Help
		HelpTopics topics = new HelpTopics(settings.getHelpSet());
		String topicID = settings.getHelpTopic();
		if (topicID != null) {
			topics.add(topicID);
		}
		// Appending the strings never gives null, so with a listener this topic is always added.
		if (listener != null && (topicID = listener.getPage().getDefinition().getHelpId() + ""
				+ listener.getTopicSuffix()) != null) {
			topics.add(topicID);
		}
		if (listener != null && (topicID = listener.getPage().getDefinition().getHelpId())
				!= null) {
			topics.add(topicID);
		}
		Application.getInstance().showHelp(topics);
		return FLAG_ON;
	}

	@Override
	public void close() {

		// The dialog only closes if the open edit commits; otherwise it stays open. The fields are
		// cleared after releasing, so a second close does not release the same record twice.
		if (commitEdits()) {
			trimRows();
			if (topSource != null) {
				topEditor.detach();
				topEditor.destruct();
				topEditor = null;
				Application.getInstance().getRepository()//
						.releaseRecord(topRecord);
				topRecord = null;
				topSource = null;
			}

			if (bottomSource != null) {
				bottomEditor.detach();
				bottomEditor.destruct();
				bottomEditor = null;
				Application.getInstance().getRepository()//
						.releaseRecord(bottomRecord);
				bottomRecord = null;
				bottomSource = null;
			}
			EntrySyntax.setActive(FLAG_ON);
			super.close();
		}
	}

	/**
	 * Taken from the main table only, so it is -1 when nothing is selected and a display row in
	 * transposed mode.
	 */
	public int getSelectedRowIndex() {
		return mainTable.getSelectedRow();
	}

	/**
	 * Returns the mainTable.
	 * 
	 * @return the mainTable
	 */
	public EditTable getMainTable() {
		return mainTable;
	}

	/**
	 * Returns the insertButton.
	 * 
	 * @return the insertButton
	 */
	public FwButton getInsertButton() {
		return insertButton;
	}

	/**
	 * Only replaces the field; the button already in the button panel stays there.
	 */
	public void setInsertButton(FwButton insertButton) {
		this.insertButton = insertButton;
	}

	/**
	 * Selects the given cell of the main table and starts editing it.
	 * 
	 * @param row
	 * @param column
	 */
	public void selectCell(int row, int column) {
		// The coordinates are main-table coordinates and do not count the fixed columns.
		if (commitEdits()) {
			mainTable.changeSelection(row, column, false, false);
			mainTable.startEditing();
			SwingUtilities.invokeLater(new Runnable() {

				public void run() {
					mainTable.getEditorComponent().requestFocus();
				}
			});

		}
	}

	/**
	 * Wraps a default table move. A left move in split mode crosses between the tables; every
	 * other move, and every row-wise move, runs the delegate in a later event and then restarts
	 * editing with the text selected.
	 */
	private class RowNavigationAction extends AbstractAction {

		private Action delegate;
		private EditTable table;
		private boolean rowWise;

		public RowNavigationAction(EditTable table, Action delegate, boolean rowWise) {
			this.table = table;
			this.delegate = delegate;
			this.rowWise = rowWise;
		}

		public void actionPerformed(final ActionEvent e) {
			if (delegate != null) {
				// From main column 0 the edit moves to the last fixed column of the same row. From
				// fixed column 0 it moves to the last main column of the previous row, wrapping to
				// the last row from row 0: with 5 rows that is row 4.
				if (!rowWise && settings.getFixedColumnCount() > 0) {
					if (table == mainTable && table.getSelectedColumn() == 0) {
						if (commitEdits()) {

							SwingUtilities.invokeLater(new Runnable() {

								public void run() {
									fixedTable.changeSelection(fixedTable.getSelectedRow(),
											settings.getFixedColumnCount() - 1, false, false);
									fixedTable.startEditing();
									Component comp = fixedTable.getEditorComponent();
									selectEditorText(comp);
								}
							});
						}
						return;
					} else
						if (table == fixedTable && table.getSelectedColumn() == 0) {
							if (commitEdits()) {
								int r = mainTable.getSelectedRow() - 1;
								final int row = (r < 0) ? mainTable.getRowCount() - 1 : r;
								SwingUtilities.invokeLater(new Runnable() {

									public void run() {
										mainTable.changeSelection(row, mainTable.getColumnCount() - 1, false,
												false);
										mainTable.startEditing();
										Component comp = mainTable.getEditorComponent();
										selectEditorText(comp);
									}
								});
							}
							return;
						}
				}
				// The selection is cleared before the default move runs; the moved-to cell is then
				// edited with its text selected.
				SwingUtilities.invokeLater(new Runnable() {

					public void run() {
						table.clearSelection();
						delegate.actionPerformed(e);
						table.startEditing();
						Component comp = table.getEditorComponent();
						selectEditorText(comp);
					}
				});
			}
		}

	}

	/**
	 * Wraps the default next-cell move, run by Enter, to carry editing across the end of a row and
	 * from the fixed table into the main table.
	 */
	private class NextColumnCellAction extends AbstractAction {

		private Action delegate;
		private EditTable table;

		public NextColumnCellAction(EditTable table, Action delegate) {
			this.table = table;
			this.delegate = delegate;
		}

		public void actionPerformed(final ActionEvent e) {
			if (delegate != null) {
				// At the main table's last column, the last row goes to focusLastRow, which adds a
				// row; other rows continue in fixed column 0 of the next row when there are fixed
				// columns, or else fall through to the default move.
				if (table == mainTable
				// ...has focus
						&& !settings.isTransposed()
						// ...is in the last column
						&& table.getSelectedColumn() == table.getColumnCount() - 1) {
					if (table.getSelectedRow() == table.getRowCount() - 1) // select last row
					{
						focusLastRow(0);
						return;
					}
					if (settings.getFixedColumnCount() > 0) {
						// ...EditTable has a fixedColumn
						// set focus to the fixedColumn in the next row
						if (commitEdits()) {
							SwingUtilities.invokeLater(new Runnable() {

								public void run() {
									fixedTable.changeSelection(fixedTable.getSelectedRow() + 1, 0, false,
											false);
									fixedTable.startEditing();
									Component comp = fixedTable.getEditorComponent();
									selectEditorText(comp);
								}
							});
						}
						return;
					}
				} else
					if (settings.getFixedColumnCount() > 0
							&& (table == fixedTable && fixedTable.getSelectedColumn() == fixedTable
									.getColumnCount() - 1)) {
						// Focus at the fixedColumn -> continue in the mainTable on the same row
						if (commitEdits()) {
							SwingUtilities.invokeLater(new Runnable() {

								public void run() {
									mainTable.changeSelection(mainTable.getSelectedRow(), 0, false, false);
									mainTable.startEditing();
									Component comp = mainTable.getEditorComponent();
									selectEditorText(comp);
								}
							});
						}
						return;
					}
				// Every other case runs the default move in a later event and then restarts
				// editing with the text selected.
				SwingUtilities.invokeLater(new Runnable() {

					public void run() {
						table.clearSelection();
						delegate.actionPerformed(e);
						table.startEditing();
						Component comp = table.getEditorComponent();
						selectEditorText(comp);
					}
				});
			}
		}
	}

	/**
	 * Moves focus out of the tables to startFocus (forward) or to the move-down button (backward);
	 * when the open edit cannot be committed, focus stays where it is.
	 */
	private class FocusCycleAction extends AbstractAction {

		boolean forward = false;

		/**
		 * Constructor to set the direction (CTRL-TAB or CTRL-SHIFT-TAB).
		 * 
		 * @param forward
		 *            CTRL-TAB
		 */
		public FocusCycleAction(boolean forward) {
			this.forward = forward;
		}

		public void actionPerformed(ActionEvent e) {
			if (forward) {
				if (commitEdits()) {
					startFocus.requestFocus();
				}
			} else {
				if (commitEdits()) {
					lastButton.requestFocus();
				}
			}
		}

	}

	@Override
	public void destruct() {
		// Default bindings go back before the tables are destructed.
		restoreKeyBindings();
		fixedTable.destruct();
		mainTable.destruct();
		super.destruct();
	}

	/**
	 * Selects the whole text of the given cell editor.
	 * 
	 * @param comp
	 */
	private void selectEditorText(Component comp) {
		// expect the table
		if (comp instanceof EditorWrapper) {
			comp = ((EditorWrapper) comp).getWrappedComponent();
		}
		Component editor = comp;
		boolean dirty = false;
		// WysiwygComboBox case
		if ((Object) comp instanceof WysiwygComboBox) {
			comp = ((WysiwygComboBox) (Object) comp).getTextComponent();
		}
		// editable combobox case
		if (comp instanceof JComboBox) {
			if (((JComboBox) comp).isEditable()) {
				comp = ((JComboBox) comp).getEditor().getEditorComponent();
			}
		}
		if (comp instanceof JTextComponent) {
			// retrieve dirty flag and reset it
			if (editor instanceof DirtyAware) {
				dirty = ((DirtyAware) editor).isDirty();
			}
			String text = ((JTextComponent) comp).getText();
			((JTextComponent) comp).setText(text);
			((JTextComponent) comp).selectAll();
			if (editor instanceof DirtyAware) {
				((DirtyAware) editor).setDirty(dirty);
			}
		}
	}

	/**
	 * Syncronize both Tables, so that no "jump" can be noticed
	 * 
	 * @param table
	 */
	private void syncSelection(EditTable table) {
		// Only acts when a fixed table is in use. The row of the table that fired is copied to the
		// other; when the other table's listener fires back both rows are equal, so the echo stops
		// there. A row of -1 is never copied.
		if (settings.isTransposed() || settings.getFixedColumnCount() > 0) {
			int fRow = fixedTable.getSelectedRow();
			final int mRow = mainTable.getSelectedRow();
			if (fRow != mRow) {
				if (table == mainTable && mRow > -1) {
					fixedTable.changeSelection(mRow, -1, false, false);
				} else
					if (table == fixedTable && fRow > -1) {
						mainTable.changeSelection(fRow, -1, false, false);
					}
			}
		}
	}
}
