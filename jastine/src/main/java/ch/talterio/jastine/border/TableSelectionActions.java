/*
 * Provides the row-editing actions (cut, copy, paste, insert, add, delete, move up and move down)
 * for one ComponentBuilder table, each wrapped as an EditorHolder and offered through getters, a
 * context menu and key bindings. Each action first checks a can* guard that combines the current
 * form instance's editability with the count of selected rows, then changes the table's rows. Most
 * actions call endEditing before the change and refreshFocus or restoreFocusAfterMove after it, so
 * the scroller's auto refresh is paused while rows change. The panel stored by the first addCells
 * call, the per-row SelectionRow overlays and the editing component are shared by all actions;
 * completed changes are announced on the default EventBus.
 */
package ch.talterio.jastine.border;

import ch.talterio.jastine.ComponentUtils;
import ch.talterio.jastine.TaxManager;
import ch.talterio.jastine.gui.ChangeNotifier;
import ch.talterio.jastine.gui.DocumentPane;
import ch.talterio.jastine.form.item.AddRowButton;
import ch.talterio.jastine.form.item.FormField;
import ch.talterio.jastine.form.item.LinkedScrollBar;
import ch.talterio.jastine.link.BeforePasteEvent;
import ch.talterio.jastine.link.HistoryEvent;
import ch.talterio.jastine.link.TableChangeEvent;
import ch.talterio.jastine.link.TreeRebuildEvent;
import ch.talterio.jastine.model.ComponentBuilder;
import ch.talterio.jastine.model.ModelNode;
import ch.talterio.jastine.model.FormInstance;
import ch.talterio.jastine.model.Row;
import ch.talterio.jfw.event.EventBus;
import ch.talterio.jfw.gui.ContextMenu;
import ch.talterio.jfw.swing.EditorHolder;

import java.awt.Component;
import java.awt.Container;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

/**
 * Helpers such as getModelOf, getGroupOf, moveFocus and getMenuShortcutMask are not declared here
 * and are called unqualified, so they come from RowFocusHelper or its supertypes.
 */
public class TableSelectionActions extends RowFocusHelper {

	/**
	 * The single table every action works on; isSelectedTable compares against it by identity.
	 */
	private final ComponentBuilder table;
	/**
	 * Written by setActiveRow, which setCellSelected and handlePopup call on a row's host;
	 * addAction reads it through a MarkerButton's host.
	 */
	private Row activeRow;

	
	/**
	 * Only ever set to non-null values; its getOwner result is cast to LinkedScrollBar and used as
	 * the scroller by the delete, add, move and focus steps.
	 */
	private FormField editingComponent;
	
	// cached names of the table's cells
	private String [] columnNames;
	/**
	 * Built lazily by getComponents and never reset, so it reflects the panel's children at the
	 * first call made after the panel is known.
	 */
	private List components;

	/**
	 * Parent key of a row mapped to the List of Integer keys that collectRowNumbers returned for
	 * it, so that scan runs once per key.
	 */
	private HashMap keyedLists = new HashMap();

	private final EditorHolder copyAction = new EditorHolder(
			"_tableSelection.actionCopy") {
		protected void performAction(ActionEvent e) {
			if (canCopy()) {
				copyToClipboard();
			}
		}
	};

	/**
	 * endEditing before and refreshFocus after keep the scroller's auto refresh off while rows are
	 * inserted.
	 */
	private final EditorHolder pasteAction = new EditorHolder(
			"_tableSelection.actionPaste") {
		protected void performAction(ActionEvent e) {
			if (canPaste()) {
				endEditing();
				pasteFromClipboard();
				refreshFocus();
			}
		}
	};

	private final EditorHolder cutAction = new EditorHolder(//
			"_tableSelection.actionCut") {
		protected void performAction(ActionEvent e) {
			if (canCut()) {
				
				// In page reload mode the page is hidden, the rows are removed directly and the
				// same form instance is shown again instead of going through endEditing and
				// refreshFocus.
				if (TaxManager.getInstance().isPageReloadMode()) {
					
					copyToClipboard();
					
					FormInstance story = TaxManager.getInstance()
							.getCurrentFormPage().getFormInstance();
					TaxManager.getInstance().hideFormPage();
					
					ComponentBuilder tab = getTable();
					// Runs from the last row to the first so that a removal does not shift rows
					// not yet visited: with rows 1 and 3 of 5 selected, removing 3 and then 1 is
					// correct, whereas removing 1 first would turn index 3 into the old row 4.
					for (int i = tab.getRowCount() - 1; i >= 0; --i) {
						Row r = tab.getRowAt(i);
						if (null != r && r.isSelected()) {
							tab.removeRow(i);
						}
					}
					
					TaxManager.getInstance().showFormPage(story, 1);
					
				} else {
					
					endEditing();
					cutSelection();
					refreshFocus();
				}
			}
		}
	};

	private final EditorHolder insertAction = new EditorHolder(//
			"_tableSelection.actionInsert") {
		protected void performAction(ActionEvent e) {
			if (canInsert()) {
				endEditing();
				insertRow();
				refreshFocus();

				// After the insert, a TreeRebuildEvent carrying the table id is posted.
				TreeRebuildEvent evt = new TreeRebuildEvent(getTable().getId());
				EventBus.getDefault().post(evt);
			}
		}
	};

	private final EditorHolder addAction = new EditorHolder(//
			"_tableSelection.actionAdd") {
		protected void performAction(ActionEvent e) {
			if (canAdd()) {

				// make sure we can add a row
				final ComponentBuilder tab = getTable();
				// With a limit of -1 (treated as unlimited by paste) the count can never equal it,
				// so adding is always allowed; with a limit of 10 and 10 rows the action stops
				// here.
				if (tab.getRowCount() == tab.getMaxRows()) {
					return;
				}

				addRow();
				clearRowSelection();
				updateSelection();
				LinkedScrollBar scroller = (LinkedScrollBar) getEditingComponent()
						.getOwner();
				if (null != scroller) {
					// scroll towards the end of the table
					final int diff = getTable().getRowCount()
							- scroller.getPageSize();
					scroller.setValueSuppressed(scroller.getValue() + diff,
							true);
				}

				final KeyboardFocusManager manager = KeyboardFocusManager
						.getCurrentKeyboardFocusManager();
				// The row that had focus is found in three ways: from a MarkerButton's host, as 0
				// for the AddRowButton, or from the row of the focused cell's owner.
				int lastFocusedRow = 0;
				Component permanentFocusOwner = manager
						.getPermanentFocusOwner();
				if ((permanentFocusOwner != null)
						&& (permanentFocusOwner instanceof MarkerButton)) {
					Row activeRow = ((MarkerButton) permanentFocusOwner)
							.getHost().getActiveRow();
					lastFocusedRow = table.indexOf(activeRow);
					// Focus is then taken from the component that follows the marker in the
					// panel's traversal order.
					permanentFocusOwner = pdfPanel
							.getFocusTraversalPolicy()
							.getComponentAfter(pdfPanel,
									permanentFocusOwner);
				} else if ((permanentFocusOwner != null)
						&& (permanentFocusOwner instanceof AddRowButton)) {
					lastFocusedRow = 0;
					int countComponents = pdfPanel.getComponentCount();
					// Takes the first FormField of this table among the panel's children; when
					// none matches, the loop ends holding the panel's last child.
					for (int i = 0; i < countComponents; ++i) {
						permanentFocusOwner = pdfPanel.getComponent(i);
						if (permanentFocusOwner instanceof FormField) {
							ComponentBuilder owner = getGroupOf(permanentFocusOwner);
							if (table == owner) {
								break;
							}
						}
					}
				} else if ((permanentFocusOwner != null)
						&& (null != ComponentUtils
								.findOwner(permanentFocusOwner))) {
					Row activeRow = getModelOf(ComponentUtils
							.findOwner(permanentFocusOwner));
					lastFocusedRow = table.indexOf(activeRow);
				}
				if ((permanentFocusOwner != null) && (table != null)) {
					// Distance from the old row to the table's end: with 10 rows after adding and
					// focus on row 3, moveFocus moves 7 rows; page reload mode skips the move.
					int relativePosition = table.getRowCount()
							- lastFocusedRow;
					if (!TaxManager.getInstance().isPageReloadMode()) {
						moveFocus(
								ComponentUtils
										.findOwner(permanentFocusOwner),
								relativePosition, true);
					}
				}
				if (null != pdfPanel) {
					pdfPanel.repaint();
				}

				TreeRebuildEvent evt = new TreeRebuildEvent(getTable().getId());
				EventBus.getDefault().post(evt);
			}
		}
	};

	private final EditorHolder deleteAction = new EditorHolder(//
			"_tableSelection.actionDelete") {
		protected void performAction(ActionEvent e) {
			if (canDelete()) {
				
				// Same direct removal as cutAction in page reload mode, without copying to the
				// clipboard first.
				if (TaxManager.getInstance().isPageReloadMode()) {
					
					FormInstance story = TaxManager.getInstance()
							.getCurrentFormPage().getFormInstance();
					TaxManager.getInstance().hideFormPage();
					
					ComponentBuilder tab = getTable();
					for (int i = tab.getRowCount() - 1; i >= 0; --i) {
						Row r = tab.getRowAt(i);
						if (null != r && r.isSelected()) {
							tab.removeRow(i);
						}
					}
					
					TaxManager.getInstance().showFormPage(story, 1);
					
				} else {
					
					endEditing();
					deleteSelectedRows();
					refreshFocus();
				}
			}
		}
	};

	private final EditorHolder moveUpAction = new EditorHolder(//
			"_tableSelection.actionMoveUp") {
		// The rows are captured before shiftRows runs, because shiftRows clears the selection and
		// restoreFocusAfterMove still needs the moved rows.
		List selectedRows = null;
		protected void performAction(ActionEvent e) {
			if (canMove()) {
				selectedRows = getSelectedRows();
				// A false result means the block already touches the table's edge; then nothing is
				// refocused and no event is posted.
				if (shiftRows(-1)) {
					restoreFocusAfterMove(selectedRows, -1);

					TreeRebuildEvent evt = new TreeRebuildEvent(getTable()
							.getId());
					EventBus.getDefault().post(evt);
				}
			}
		}
	};

	private final EditorHolder moveDownAction = new EditorHolder(//
			"_tableSelection.actionMoveDown") {
		List selectedRows = null;
		protected void performAction(ActionEvent e) {
			if (canMove()) {
				selectedRows = getSelectedRows();
				if (shiftRows(+1)) {
					restoreFocusAfterMove(selectedRows, +1);

					TreeRebuildEvent evt = new TreeRebuildEvent(getTable()
							.getId());
					EventBus.getDefault().post(evt);
				}
			}
		}
	};

	/**
	 * Row mapped to a HashMap from Integer key to the SelectionRow overlay made for that row and
	 * key.
	 */
	private final Map cellMaps = new HashMap();
	/**
	 * Set by the first addCells call that passes a panel; a later call with a different panel
	 * throws.
	 */
	private DocumentPane pdfPanel;
	
	
	/**
	 * ClipboardHelper receives the table and the cached column names, which fix the column order
	 * of the copied data.
	 */
	private void copyToClipboard() {
		ClipboardHelper handler = new ClipboardHelper();
		handler.setSource(getTable(), getColumnNames());
		handler.copy();
	}

	private boolean canCopy() {
		return isEditable() && countSelectedRows() > 0;
	}

	private boolean isEditable() {
		// read-only form instances are not editable
		return !TaxManager.getInstance().getCurrentFormPage()
				.getFormInstance().hasFlag(8);
	}

	/**
	 * Paste needs an editable form, a table, at least one selected row and clipboard content in
	 * either table or plain text form.
	 */
	private boolean canPaste() {
		boolean result = isEditable();
		if (result) {
			result = null != getTable() && countSelectedRows() > 0;
			if (result) {
				result = result
						&& (null != ClipboardHelper.readText() || null != ClipboardHelper
								.readTable(getTable()));
			}
		}
		return result;
	}

	private void pasteFromClipboard() {
		ComponentBuilder table = getTable();

		// notify about paste in progress
		BeforePasteEvent beforePaste = new BeforePasteEvent(table.getId());
		EventBus.getDefault().post(beforePaste);

		// The first selected row is the topmost one, because getSelectedRows returns rows in
		// ascending order.
		int index = this.getSelectedRows().size() > 0 ? table
				.indexOf((Row) this.getSelectedRows().get(0)) : 0;

		// Table-form clipboard content is tried first and gives each line whole to a row's
		// setValue; plain text is only used when no table content is present.
		String content = ClipboardHelper.readTable(table);
		if (null != content) {
			Iterator lines = splitLines(content);
			// Paste inserts at the first selected row, or at 0 when nothing is selected, and stops
			// once the row count reaches the row limit unless the limit is -1.
			while (lines.hasNext()
					&& (table.getMaxRows() == -1 || table.getRowCount() < table.getMaxRows())) {
				table.insertRow(index);
				// Post-increment keeps the pasted lines in order: starting at index 2, three lines
				// are inserted at 2, 3 and 4.
				Row row = table.getRowAt(index++);
				String line = (String) lines.next();

				row.setValue(line);
			}

			// notify about completed paste
			TreeRebuildEvent after = new TreeRebuildEvent(table.getId());
			EventBus.getDefault().post(after);
			// After the TreeRebuildEvent, a HistoryEvent with the table id is posted.
			EventBus.getDefault().post(new HistoryEvent(table.getId()));

		} else if (null != ClipboardHelper.readText()) {
			content = ClipboardHelper.readText();
			String[] names = getColumnNames();
			Iterator lines = splitLines(content);
			while (lines.hasNext()
					&& (table.getMaxRows() == -1 || table.getRowCount() < table.getMaxRows())) {
				table.insertRow(index);
				Row row = table.getRowAt(index++);
				Iterator words = splitTabs(((String) lines.next()));
				// Tab-separated words fill the cells in column-name order; surplus words are
				// dropped and missing words leave the remaining cells unchanged.
				for (int i = 0; i < names.length; ++i) {
					ModelNode cell = row.getCell(names[i]);
					if (words.hasNext()) {
						cell.setValue((String) words.next());
					}
				}
			}

			// notify about completed paste
			TreeRebuildEvent after = new TreeRebuildEvent(table.getId());
			EventBus.getDefault().post(after);
			EventBus.getDefault().post(new HistoryEvent(table.getId()));
		}
	}

	private Iterator splitLines(String text) {
		return split(text, '\n');
	}

	private Iterator splitTabs(String text) {
		return split(text, '\t');
	}

	/**
	 * Returns each piece between separators: "a\n\nb" gives a, empty and b; a trailing separator
	 * adds no empty piece, so "a\n" gives only a; an empty text still gives one empty piece
	 * because the loop body runs once.
	 */
	private Iterator split(String text, char sep) {
		List strings = new ArrayList();
		int index;
		do {
			index = text.indexOf(sep);
			String substring;
			if (index < 0) {
				substring = text;
				text = "";
			} else {
				substring = text.substring(0, index);
				text = text.substring(index + 1);
			}
			strings.add(substring);
		} while (text.length() > 0);
		return strings.iterator();
	}

	private boolean canCut() {
		return isEditable() && countSelectedRows() > 0;
	}

	/**
	 * Copy runs first so the clipboard holds the rows before deleteSelectedRows removes them.
	 */
	private void cutSelection() {
		copyToClipboard();
		deleteSelectedRows();
	}

	public EditorHolder getInsertAction() {
		return insertAction;
	}

	public EditorHolder getAddAction() {
		return addAction;
	}

	public EditorHolder getMoveUpAction() {
		return moveUpAction;
	}

	public EditorHolder getMoveDownAction() {
		return moveDownAction;
	}

	/**
	 * Only editability is checked; the row limit is checked inside addAction itself.
	 */
	private boolean canAdd() {
		return isEditable();
	}

	private boolean canInsert() {
		return isEditable() && null != getTable() && countSelectedRows() > 0;
	}

	/**
	 * Inserts one row in front of the topmost selected row; the selection is captured before
	 * clearRowSelection because it is needed for the position.
	 */
	private void insertRow() {
		ComponentBuilder table = getTable();
		List selectedRows = getSelectedRows();
		if (selectedRows.size() < 1)
			return;

		// clear prior selection
		clearRowSelection();

		Row first = (Row) selectedRows.get(0);
		table.insertRow(getTable().indexOf(first));
	}

	/**
	 * Posts TableChangeEvents of kind 5 before and 6 after the append, both carrying the table's
	 * key, and appends between beginChange and endChange.
	 */
	private void addRow() {
		ComponentBuilder table = getTable();

		// notify before the row is added
		TableChangeEvent before = new TableChangeEvent(table.getId());
		before.setKey(table.getKey());
		before.setKind(5);
		EventBus.getDefault().post(before);

		clearRowSelection();
		table.beginChange();
		table.appendRowLogged();
		table.endChange();

		// notify after the row was added
		TableChangeEvent after = new TableChangeEvent(table.getId());
		after.setKey(table.getKey());
		after.setKind(6);
		EventBus.getDefault().post(after);
	}

	public EditorHolder getDeleteAction() {
		return deleteAction;
	}

	public EditorHolder getCopyAction() {
		return copyAction;
	}

	public EditorHolder getPasteAction() {
		return pasteAction;
	}

	public EditorHolder getCutAction() {
		return cutAction;
	}

	private boolean canDelete() {
		return isEditable() && countSelectedRows() > 0;
	}

	private boolean canMove() {
		return isEditable() && countSelectedRows() > 0;
	}

	/**
	 * The scroller is adjusted before removal, while the counts still include the rows to delete.
	 */
	private void deleteSelectedRows() {
		LinkedScrollBar scroller = (LinkedScrollBar) getEditingComponent()
				.getOwner();
		if (null != scroller) {
			// Last valid scroll value afterwards: with 20 rows, 3 selected and a page size of 5 it
			// is 12, so a value of 14 is pulled back to 12.
			int nextPos = table.getRowCount() - countSelectedRows()
					- scroller.getPageSize();
			if (scroller.getValue() > nextPos) {
				scroller.setValueSuppressed(nextPos, true);
			}
		}

		// now, really delete selected rows
		ComponentBuilder table = getTable();
		for (int i = table.getRowCount() - 1; i >= 0; --i) {
			Row row = table.getRowAt(i);
			if (null != row && row.isSelected()) {
				table.removeRow(i);
			}
		}
	}
	
	/**
	 * Moves the selected rows one step in direction dir as a block and returns true, or returns
	 * false without changes when nothing is selected or the block already touches the table's
	 * edge.
	 */
	private boolean shiftRows(int dir) {
		ComponentBuilder table = getTable();
		List selectedRows = getSelectedRows();
		if (selectedRows.size() < 1) {
			return false;
		}

		// index limits
		if (dir < 0
				&& ((Row) selectedRows.get(0)).getIndex() == 0)
			return false;
		if (dir > 0
				&& ((Row) selectedRows.get(selectedRows
						.size() - 1)).getIndex() == getTable()
						.getRowCount() - 1)
			return false;

		clearRowSelection();
		// Moving down starts with the lowest row and moving up with the highest, so each row moves
		// into a slot no longer held by a selected row: with rows 2 and 3 moving down, 3 goes to 4
		// before 2 goes to 3.
		if (dir > 0) {
			for (int i = selectedRows.size() - 1; i >= 0; --i) {
				int index = ((Row) selectedRows.get(i))
						.getIndex();
				// getIndex is read right before each move, so the row's current position is used.
				getTable().moveRows(index, index, index + dir);
			}

		} else {
			for (int i = 0; i < selectedRows.size(); ++i) {
				int index = ((Row) selectedRows.get(i))
						.getIndex();
				getTable().moveRows(index, index, index + dir);
			}
		}
		return true;
	}
	
	/**
	 * Only pauses the scroller's auto refresh; refreshFocus turns it back on, so the two calls
	 * must be paired.
	 */
	private void endEditing() {
		// (1) end editing
		LinkedScrollBar scroller = (LinkedScrollBar) getEditingComponent()
				.getOwner();
		if (null != scroller) {
			scroller.setAutoRefresh(false);
		}
	}

	/**
	 * Clears and refreshes the selection, then reselects the row of the focused cell or, when a
	 * MarkerButton holds focus, marks that button selected.
	 */
	private void refreshFocus() {
		// (2) make sure focus is restored
		clearRowSelection();
		updateSelection();

		// restore focus (selection) to last editing component
		Component permanentFocusOwner = KeyboardFocusManager
				.getCurrentKeyboardFocusManager().getPermanentFocusOwner();
		if ((permanentFocusOwner != null)
				&& (ComponentUtils.findOwner(permanentFocusOwner) != null)) {
			setCellSelected(ComponentUtils
					.findOwner(permanentFocusOwner), true);

		} else if ((permanentFocusOwner != null)
				&& (permanentFocusOwner instanceof MarkerButton)) {
			((MarkerButton) permanentFocusOwner).setSelected(true);
		}
		LinkedScrollBar scroller = (LinkedScrollBar) getEditingComponent()
				.getOwner();
		if (null != scroller) {
			scroller.setAutoRefresh(true);
		}

		// force repaint
		if (null != pdfPanel) {
			pdfPanel.repaint();
		}
	}

	/**
	 * Reselects the rows after shiftRows and scrolls one row when the block leaves the visible
	 * window and no cell holds focus.
	 */
	private void restoreFocusAfterMove(List selectedRows, int dir) {
		// (2) make sure focus is restored
		clearRowSelection();
		updateSelection();

		LinkedScrollBar scroller = (LinkedScrollBar) getEditingComponent()
				.getOwner();
		if (null != scroller) {
			int first = scroller.getValue();
			// Visible window: with value 10 and page size 5, rows 10 to 14 are shown.
			int last = first + scroller.getPageSize() - 1;
			int correction = 0;
			if (dir > 0) {
				// Moving down, a last row now at 15 (15 - 1 == 14) has just left the window, so it
				// scrolls by +1; moving up, a first row now at 9 (9 + 1 == 10) scrolls by -1.
				if (((Row) selectedRows.get(selectedRows.size() - 1))
						.getIndex() - 1 == last) {
					++correction;
				}
			} else {
				if (((Row) selectedRows.get(0)).getIndex() + 1 == first) {
					--correction;
				}
			}

			// scroll by one row if the moved rows left the visible area
			Component permanentFocusOwner = KeyboardFocusManager
					.getCurrentKeyboardFocusManager().getPermanentFocusOwner();
			if (correction != 0 && (permanentFocusOwner == null || ComponentUtils
					.findOwner(permanentFocusOwner) == null)) {
				scroller.setValueSuppressed(scroller.getValue() + correction,
						true);
			}
		}

		// restore focus to last editing component
		Component permanentFocusOwner = KeyboardFocusManager
				.getCurrentKeyboardFocusManager().getPermanentFocusOwner();
		// When a cell holds focus, focus follows the moved rows by dir; otherwise the moved rows
		// are reselected at their new positions.
		if ((permanentFocusOwner != null)
				&& (ComponentUtils.findOwner(permanentFocusOwner) != null)) {
			moveFocus(ComponentUtils.findOwner(permanentFocusOwner),
					dir, true);

		} else {
			// force focus to updated state
			for (int i = 0; i < selectedRows.size(); ++i) {
				((Row) selectedRows.get(i)).setSelected(true);
			}
		}

		// force repaint
		if (null != pdfPanel) {
			pdfPanel.repaint();
		}
	}

	public TableSelectionActions(ComponentBuilder tab) {
		super();
		this.table = tab;
	}

	public ComponentBuilder getTable() {
		return table;
	}

	/**
	 * Refreshes only this table's group on the current page; every page element is refreshed only
	 * when the table is null.
	 */
	public void updateSelection() {
	
		if (table != null) {
			TaxManager.getInstance().getCurrentFormPage().clearForGroup(table);

		} else {
			TaxManager.getInstance().getCurrentFormPage().refreshAll();
		}
	
	}

	/**
	 * Creates, once per row and key, a SelectionRow overlay on the panel's highlight layer;
	 * repeated calls for the same row add nothing.
	 */
	public void addCells(Row row, DocumentPane panel) {
		// The first non-null panel is kept; any later call with a different panel, null included,
		// throws a RuntimeException.
		if (null == pdfPanel && null != panel) {
			pdfPanel = panel;
		} else if (pdfPanel != panel) {
			throw new RuntimeException("pdf-panel identity mismatch!");
		}
		List indexes;
		if (!keyedLists.containsKey(row.getParent().getKey())) {
			indexes = collectRowNumbers(pdfPanel, row);
			keyedLists.put(row.getParent().getKey(), indexes);
		} else {
			indexes = (List) keyedLists.get(row.getParent().getKey());
		}

		Iterator column = indexes.iterator();
		while (column.hasNext()) {
			Integer key = (Integer) column.next();

			HashMap map = (HashMap) cellMaps.get(row);
			if (null == map) {
				map = new HashMap();
				cellMaps.put(row, map);
			}
			if (null == (SelectionRow) map.get(key)) {
				List components = collectComponentsInRow(pdfPanel, row, key);
				SelectionRow sRow = new SelectionRow(components, this);
				// The overlay's state is the key itself, which setEditingComponent later matches
				// against a cell's state.
				sRow.setState(key.intValue());
				map.put(key, sRow);
				pdfPanel.add(sRow, DocumentPane.HIGHLIGHT_LAYER);
			}
		}
	}

	public Row getActiveRow() {
		return activeRow;
	}

	public void setActiveRow(Row row) {
		activeRow = row;
	}

	public void clearRowSelection() {
		if (null != getTable()) {
			Iterator iter = getTable().getRows();
			while (iter.hasNext()) {
				((Row) iter.next()).setSelected(false);
			}
		}
	}

	/**
	 * Clears the row selection of every other table that has SelectionRow overlays on the panel,
	 * once per table; this table's rows are left as they are.
	 */
	public void removeUnusedCells() {
		if (null != pdfPanel) {
			List visitedTables = new ArrayList();
			for (int i = pdfPanel.getComponentCount() - 1; i >= 0; --i) {
				Component c = pdfPanel.getComponent(i);
				if (c instanceof SelectionRow) {
					SelectionRow sRow = (SelectionRow) c;
					ComponentBuilder bTab = sRow.getItemLayout();
					if (null != bTab && getTable() != bTab
							&& !visitedTables.contains(bTab)) {
						visitedTables.add(bTab);
						sRow.getHost().clearRowSelection();
					}
				}
			}
		}
	}

	public void resetSelection() {
		clearRowSelection();
		removeUnusedCells();
	}

	public void repaintPanel() {
		if (null != pdfPanel) {
			pdfPanel.repaint();
		}
	}

	/**
	 * Returns -1 when there is no table, otherwise whatever indexOf returns.
	 */
	public int indexOfRow(Row row) {
		ComponentBuilder current = getTable();
		return null == current ? -1 : current.indexOf(row);
	}

	/**
	 * A null component is ignored; otherwise it becomes the editing component and is bound to
	 * every overlay whose state equals the component's state.
	 */
	public void setEditingComponent(FormField component) {
		if (null != component) {
			editingComponent = component;

			Iterator tables = cellMaps.values().iterator();
			while (tables.hasNext()) {
				HashMap cells = (HashMap) tables.next();
				Iterator cell = cells.values().iterator();
				while (cell.hasNext()) {
					SelectionRow row = (SelectionRow) cell.next();
					// bind new editing cell
					if (component.getState() == row.getState()) {
						row.bindCell(component);
					}
				}
			}
		}
	}

	/**
	 * Performs the same binding as setEditingComponent without changing the stored editing
	 * component.
	 */
	public void updateCellSelection(FormField component) {
		Iterator tables = cellMaps.values().iterator();
		while (tables.hasNext()) {
			HashMap cells = (HashMap) tables.next();
			Iterator cell = cells.values().iterator();
			while (cell.hasNext()) {
				SelectionRow row = (SelectionRow) cell.next();
				// bind new editing cell
				if (component.getState() == row.getState()) {
					row.bindCell(component);
				}
			}
		}
	}

	/**
	 * @return Returns the editingComponent.
	 */
	public FormField getEditingComponent() {
		return editingComponent;
	}

	public boolean isSelectedTable(ComponentBuilder table) {
		return this.table == table;
	}

	public boolean isSelectedRow(Row row) {
		return null == row ? false : isSelectedTable((ComponentBuilder) row
				.getParent());
	}

	public boolean isSelectedCell(FormField component) {
		return null == component ? false : isSelected(component
				.getPageSettings());
	}

	/**
	 * Tells whether the node belongs to this table, not whether it is selected: a row is checked
	 * through its parent, a table by identity and any other node through a parent Row; null gives
	 * false.
	 */
	public boolean isSelected(ModelNode element) {
		if (element instanceof Row) {
			return isSelectedRow((Row) element);
		} else if (element instanceof ComponentBuilder) {
			return isSelectedTable((ComponentBuilder) element);
		} else {
			ModelNode parent = null == element ? null : element.getParent();
			return parent instanceof Row ? isSelectedRow((Row) parent)
					: false;
		}
	}

	/**
	 * The enabled states are recomputed on each build, and a panel that is a ChangeNotifier may
	 * return a different menu to use instead.
	 */
	public ContextMenu buildPopupMenu() {
		ContextMenu menu = new ContextMenu();
		menu.add(cutAction);
		menu.add(copyAction);
		menu.add(pasteAction);
		menu.add(insertAction);
		menu.add(deleteAction);
		menu.addSeparator();
		menu.add(addAction);
		menu.addSeparator();
		menu.add(moveUpAction);
		menu.add(moveDownAction);
		copyAction.setEnabled(canCopy());
		cutAction.setEnabled(canCut());
		pasteAction.setEnabled(canPaste());
		insertAction.setEnabled(canInsert());
		deleteAction.setEnabled(canDelete());
		addAction.setEnabled(canAdd());
		moveUpAction.setEnabled(canMove());
		moveDownAction.setEnabled(canMove());
		if (pdfPanel instanceof ChangeNotifier) {
			menu = ((ChangeNotifier) pdfPanel).decorateMenu(menu, this);
		}
		return menu;
	}
	
	public int countSelectedRows() {
		int count = 0;
		ComponentBuilder table = getTable();
		if (null != table) {
			for (int i = table.getRowCount() - 1; i >= 0; --i) {
				if (table.getRowAt(i).isSelected()) {
					++count;
				}
			}
		}
		return count;
	}

	/**
	 * Rows are returned in ascending index order, which paste, insert and shiftRows rely on when
	 * they treat the first element as the topmost row.
	 */
	public List getSelectedRows() {
		List result = new ArrayList();
		ComponentBuilder table = getTable();
		if (null != table) {
			int m = table.getRowCount();
			for (int i = 0; i < m; ++i) {
				Row row = table.getRowAt(i);
				if (row.isSelected()) {
					result.add(row);
				}
			}
		}
		return result;
	}

	/**
	 * Returns true whenever the event is a popup trigger, even when no menu is shown because the
	 * layout lacks support 2 or the form is not editable.
	 */
	public boolean handlePopup(MouseEvent evt, SelectionRow row, Component panel) {
		if (evt.isPopupTrigger()) {
			panel.requestFocus();

			// purge foreign cells from our gui
			removeUnusedCells();

			// auto-select anchor cell
			if (!row.isAnchorSelected()) {
				// A right click on an unselected row selects only that row and makes it the active
				// row.
				clearRowSelection();
				row.getSelection().setSelected(true);
				setActiveRow(row.getSelection());
				repaintPanel();
			}

			if (!row.getItemLayout().supports(2)) {
				return true;
			}

			// create context menu
			if (isEditable()) {
				ContextMenu menu = buildPopupMenu();
				if (null != menu) {
					menu.show(panel, evt.getX(), evt.getY());
				}
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Sets the selection state of the row the given cell belongs to.
	 * 
	 * @param component
	 *            The cell whose row is selected or unselected
	 * @param flag
	 *            The desired selection state
	 */
	public static void setCellSelected(FormField component, boolean flag) {
		// Searches the cell's parent for the overlay of the cell's row; selecting is skipped when
		// that row is already the only selected row, and deselecting happens only if it is
		// selected; a change clears the host's other rows first.
		Row model = getModelOf(component);
		Container owner = component.getParent();
		if (null != model && null != owner) {
			for (int i = owner.getComponentCount() - 1; i >= 0; --i) {
				Component c = owner.getComponent(i);
				if (c instanceof SelectionRow) {
					SelectionRow row = (SelectionRow) c;
					if (row.getSelection() == model) {
						Boolean state = null;
						if (flag) {
							// ignore duplicate selection
							if (row.isAnchorSelected()
									&& 1 == row.getHost()
											.countSelectedRows()) {
								state = null;
							} else {
								state = Boolean.TRUE;
							}
						} else {
							// unselect a selected row
							if (row.isAnchorSelected()) {
								state = Boolean.FALSE;
							}
						}

						// set row selected state
						if (null != state) {
							row.getHost().setActiveRow(model);
							// select just one row
							row.getHost().clearRowSelection();
							model.setSelected(state);
							row.getHost().repaintPanel();
						}
						break;
					}
				}
			}
		}

	}

	public List getComponents() {
		// Stays null until a panel is known; afterwards it lists the panel's children whose group
		// is this table.
		if (null == components && null != pdfPanel) {
			components = new ArrayList();
			for (int i = 0; i < pdfPanel.getComponentCount() - 1; ++i) {
				Component component = pdfPanel.getComponent(i);
				if (getGroupOf(component) == getTable()) {
					components.add(component);
				}
			}
		}
		return components;
	}

	private String[] getColumnNames() {
		if (null == columnNames) {
			List strings = new ArrayList();
			List components = getComponents();
			// Column names are the page-settings names of the cells that share the first
			// component's row, in panel order; if that row is null, nothing is cached and the next
			// call tries again.
			Row row = getModelOf((Component) components.get(0));
			if (null != row) {
				for (int i = 0; i < components.size(); ++i) {
					FormField component = (FormField) components
							.get(i);
					if (row == getModelOf(component)) {
						strings.add(component.getPageSettings().getName());
					}
				}
				columnNames = (String[]) strings.toArray(new String[0]);
			}
		}

		return columnNames;
	}

	/**
	 * Binds into the component's default input map, which applies while the component itself has
	 * focus; the menu shortcut modifier is added to X, C and V, while Delete and Backspace both
	 * run deleteAction.
	 */
	public void installKeyBindings(final JComponent component) {
		// support keyboard shortcuts
		int mask = getMenuShortcutMask();

		// bind keys
		InputMap inputMap = component.getInputMap();
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_X,
				mask), "cut-to-clipboard");
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_C,
				mask), "copy-to-clipboard");
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_V,
				mask), "paste-from-clipboard");
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0),
				"delete-next");
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE,
				0), "delete-previous");

		// bind actions
		ActionMap map = component.getActionMap();
		map.put("paste-from-clipboard", pasteAction);
		map.put("copy-to-clipboard", copyAction);
		map.put("cut-to-clipboard", cutAction);
		map.put("delete-next", deleteAction);
		map.put("delete-previous", deleteAction);
	}

}
