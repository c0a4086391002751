package ch.talterio.jastine.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Observable;

import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

import ch.talterio.jastine.message.TableMessage;
import ch.talterio.jfw.messaging.MessageBus;

/**
 * Basisklasse für Tabellen, deren Zeilen in einem DefaultTableModel gehalten
 * werden.
 */
public abstract class AbstractRowTable extends BaseTable implements DataTable, Metadata, TableModel {
	/** Boolean kann nur diese Werte annehmen. */
	private final static boolean TRUE_VALUE = true, FALSE_VALUE = false;


	private int minRowCount = 0; // Anzahl der Rows nach einem Reset
	private int maxRowCount = -1; // Maximale Anzahl Rows dieser Table, -1=keine Begrenzung
	private int preferredRowCount = -1;
	private String label = null;
	private DefaultTableModel model = new DefaultTableModel();
	private int flags;
	private int viewMode;
	private ArrayList bindings = new ArrayList();
	private int lastFoundIndex = 0;

	public int getSelectedCount() {
		return viewMode;
	}

	public void setViewMode(int mode) {
		viewMode = mode;
	}

	public AbstractRowTable() {
		this(null, null);
	}

	public AbstractRowTable(FormContext elements, ModelNode parent) {
		this(elements, parent, 0);
	}

	/**
	 * @param rowCount Wieviele Rows sollen gleich beim Konstruieren eingefügt werden.
	 */
	public AbstractRowTable(FormContext elements, ModelNode parent, int rowCount) {
		this(elements, parent, null, rowCount);
	}

	public AbstractRowTable(FormContext elements, ModelNode parent, String name) {
		this(elements, parent, name, 0);
	}

	public AbstractRowTable(FormContext elements, ModelNode parent, String name, int rowCount) {
		super(elements, parent, name);
		setFlags(2);
		setViewMode(2);
		// updateParent is false, so initial rows skip finishRow: no nodes, bindings, initialize or
		// dirty flag. Rows are only added when a form exists and is not read-only.
		applyRowCount(rowCount, false);
	}

	@Override
	public void reset() {
		super.reset();
		// Refilled rows also skip finishRow.
		applyRowCount(getMinRowCount(), false);
	}

	/**
	 * Entfernt leere Rows am Ende der Table, solange mehr als die minimale
	 * Anzahl Rows vorhanden sind.
	 */
	@Override
	public void trimRows() {
		// Stops at the first trailing row that is not empty and never goes below minRowCount.
		// Example: min 2, 5 rows with rows 3 and 4 empty leaves 3 rows.
		while (getRowCount() > getMinRowCount()) {
			if (!getRowAt(getRowCount() - 1).isEmpty()) {
				return;
			}
			clearRow(getRowCount() - 1);
		}
		super.trimRows();
	}

	public Metadata getMetadata() {
		return this;
	}

	/**
	 * Stellt sicher dass sich die gewünschte Anzahl Rows in der Table befinden.
	 * Dabei werden vorhandene Rows nicht verändert, nur neue hinzugefügt.
	 * Wenn die Table nicht editierbar ist, wird nichts getan.
	 */
	private void ensureRows(int rowCount, boolean updateParent) {
		if (getForm() == null || getForm().isReadOnly()) {
			return;
		}
		for (int i = getMetadata().getRowCount(); i < rowCount; i++) {
			tryAddRow(updateParent);
		}
	}

	/**
	 * Stellt sicher dass immer die gewünschte Anzahl Rows in der Table vorhanden sind.
	 */
	private void ensureMinimumRows() {
		ensureRows(getMinRowCount(), true);
	}
	
	/**
	 * Liefert das Elemente an einer bestimmten Koordinate.
	 */
	public ModelNode getElementAt(int row, int index) {
		return (ModelNode) model.getValueAt(row, index);
	}

	/**
	 * Liefert das Element an einer bestimmten Koordinate.
	 */
	public ModelNode getElementByName(int row, String elementName) {
		int index = indexOfName(elementName);
		if (index > -1) {
			return getElementAt(row, index);
		} else {
			return null;
		}
	}

	public final int getMinRowCount() {
		return minRowCount;
	}

	public void setMinRowCount(int rowCount) {
		// Negative counts are stored as 0.
		minRowCount = Math.max(rowCount, 0);
	}

	public final int getFixedRows() {
		return maxRowCount;
	}

	/**
	 * Die fixe Anzahl Rows bestimmt wieviele Rows maximal eingefügt werden können.
	 * Wenn hier -1 definiert wird, so wird die Anzahl Rows nicht begrenzt.
	 */
	public void setMaxRowCount(int rowCount) {
		maxRowCount = rowCount;
	}

	public int getPreferredRowCount() {
		// -1 falls back to the minimum row count.
		if (preferredRowCount == -1) {
			return getMinRowCount();
		} else {
			return preferredRowCount;
		}
	}

	public void setPreferredRowCount(int rowCount) {
		preferredRowCount = rowCount;
	}

	/**
	 * Mit setRowCount wird die Anzahl Rows festgelegt die beim Reseten der Table
	 * erzeugt werden. Fehlende Rows werden sofort ergänzt.
	 */
	public void setRowCount(int rowCount) {
		applyRowCount(rowCount, true);
	}

	private void applyRowCount(int rowCount, boolean updateParent) {
		setMinRowCount(rowCount);
		ensureRows(getMinRowCount(), updateParent);
	}

	public void addRows(int count) {
		fillRows(count, true);
	}

	private void fillRows(int count, boolean updateParent) {
		// count is a target total, not a number to add. Example: with 3 rows, addRows(5) adds 2,
		// and addRows(2) adds none.
		ensureRows(count, updateParent);
	}

	/**
	 * Fügt eine Row am Ende der Table ein und liefert true, wenn dies möglich war.
	 */
	public boolean isEditable() {
		// Appends one row and always sends message action 4, even when maxRowCount stopped the
		// append and false is returned.
		boolean success = tryAddRow(true);

		// Infomiere die Nachrichtenkomponente über das Einfügen einer Zeile
		TableMessage m = new TableMessage(getForm());
		m.setPath(getPath());
		m.setAction(4);
		MessageBus.getInstance().send(m);

		return success;
	}

	public ModelLink getRowByName(String rowName) {
		return createRow(true, rowName);
	}

	private boolean tryAddRow(boolean updateParent) {
		return createRow(updateParent, null) != null;
	}

	private ModelLink createRow(boolean updateParent, String key) {
		int rowCount = getRowCount();

		// Keine neuen Rows mehr einfügen.
		if (maxRowCount >= 0 && rowCount >= maxRowCount) {
			return null;
		}

		ModelLink row = newRowWithKey(key);
		model.addRow(row.getChildren().values().toArray());

		// Die Row wird in der Registry des Formulars eingetragen.
		if (getForm().isGlobal()) {
			getForm().getRegistry().register(row);
		}

		if (updateParent) {
			finishRow(row);
		}

		setChanged();
		return row;
	}

	public void removeRow(int index) {
		// Keine neuen Rows mehr einfügen.
		if (maxRowCount >= 0 && getRowCount() >= maxRowCount) {
			return;
		}

		ModelLink row = createDefaultRow();
		// An out-of-range index appends the row at the end, but the message still carries the
		// given index.
		if (index < getRowCount() && index >= 0) {
			model.insertRow(index, row.getChildren().values().toArray());
		} else {
			model.addRow(row.getChildren().values().toArray());
		}

		// Die Row wird in der Registry des Formulars eingetragen.
		if (getForm().isGlobal()) {
			getForm().getRegistry().register(row);
		}

		finishRow(row);
		setChanged();
		notifyChange();

		TableMessage m = new TableMessage(getForm());
		m.setPath(getPath());
		m.setAction(1);
		m.setRow(index);
		MessageBus.getInstance().send(m);
	}
    
	/**
	 * Liefert eine neue Row mit dem nächsten freien Key.
	 */
	private ModelLink createDefaultRow() {
		return newRowWithKey(null);
	}

	private ModelLink newRowWithKey(String key) {
		if (key == null) {
			key = getTitle();
		}
		ModelLink row = getChild(key);

		// Wenn dem Model noch keine Spaltenanzahl mitgegeben wurde, so wird
		// diese direkt vom ersten Node (row) hierher uebernommen.
		if (model.getColumnCount() == 0) {
			model.setColumnCount(row.getChildren().size());
		}
        return row;
	}

	/**
	 * Nach dem der row erzeugt wurde sollten die Instanz Nodes erzeugt werden.
	 * Dann werden die Bindungen angewendet und die Row initialisiert.
	 */
	private void finishRow(ModelLink row) {
		row.createNodes();
		applyBindings(row);
		row.initialize();
		getForm().setDirty(true);
	}

	/**
	 * Entfernt genau 1 bestimmtes Element.
	 */
	public void clearRow(int row) {
	   boolean queueBlocked=false;
		// Setze die Queue auf blocked
		if (!((QueueForm) getForm()).isQueueBlocked()) {
			((QueueForm) getForm()).setQueueBlocked(true);
			queueBlocked = true;

		//	Informiere die Nachrichtenkomponente über das L"oschen einer Zeile
			TableMessage m = new TableMessage(getForm());
			m.setPath(getPath());
			m.setAction(2);
			m.setRow(row);
			MessageBus.getInstance().send(m);
		}


		// Loesche die Table Zeile
		if (row >= 0 && row < getRowCount()) {
			ModelLink r = getRowAt(row);
			unbindCell(r);

			model.removeRow(row);
			r.release();
			// Removing a row directly can drop the count below minRowCount. A fresh row is then
			// appended at the end, so the count never stays under the minimum while a form is
			// editable.
			ensureMinimumRows();
			setChanged();
			getForm().setDirty(true);
			notifyChange();
		}

		// Setze die Queue der Table auf nicht blocked
		if (queueBlocked) {
			((QueueForm) getForm()).setQueueBlocked(false);
		}
	}

	private void unbindCell(ModelNode row) {
		// Entferne die Instanzen, die auf die Row verweisen.
		if (!getForm().isGlobal()) {
			// Matches are collected first and removed afterwards, so the registry is not changed
			// while it is being iterated.
			ArrayList nodesToBeRemoved = new ArrayList();
			Iterator iter = getForm().getRegistry().iterator();
			while (iter.hasNext()) {
				ElementInstance instance = (ElementInstance) iter.next();
				if (row == instance.getNode()) {
					nodesToBeRemoved.add(instance);
				}
			}
			iter = nodesToBeRemoved.iterator();
			while (iter.hasNext()) {
				ElementInstance instance = (ElementInstance) iter.next();
				instance.getContainer().removeInstance(instance);
			}
		}
	}

	/**
	 * Anzahl Spalten in der Table.
	 */
	public int getColumnCount() {
		return model.getColumnCount();
	}

	public int getRowCount() {
		return model.getRowCount();
	}

	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return true;
	}

	public Class getColumnClass(int columnIndex) {
		return String.class;
	}

	public Object getValueAt(int rowIndex, int columnIndex) {
		return ((ChildElement) model.getValueAt(rowIndex, columnIndex)).getObjectValue();
	}

	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		model.fireTableRowsUpdated(rowIndex, rowIndex);
	}

	/**
	 * Liefert keinen Spaltennamen.
	 */
	public String getColumnName(int columnIndex) {
		return null;
	}

	public String getColumnKey(int columnIndex) {
		// Needs at least one row, since the key is read from row 0.
		return ((ChildElement) model.getValueAt(0, columnIndex)).getKey();
	}

	public void addTableModelListener(TableModelListener l) {
		model.addTableModelListener(l);
	}

	public void removeTableModelListener(TableModelListener l) {
		model.removeTableModelListener(l);
	}

	/**
	 * Verschiebt die Rows fromIndex bis fromFormat an die Position toIndex.
	 * 0 ist der erste Index.
	 */
	public void setCell(int fromIndex, int fromFormat, int toIndex) {
		// The move message is sent before the range check, even when no rows move.
		// DefaultTableModel.moveRow moves rows fromIndex..fromFormat inclusive. Example: on
		// A,B,C,D, (1,2,0) gives B,C,A,D.
		TableMessage m = new TableMessage(getForm());
		m.setPath(getPath());
		m.setAction(3);
		m.setRow(fromIndex);
		m.setEndRow(fromFormat);
		m.setTargetRow(toIndex);
		MessageBus.getInstance().send(m);

		if (toIndex >= 0 && toIndex + (fromFormat - fromIndex) < getRowCount()) {
			model.moveRow(fromIndex, fromFormat, toIndex);
			setChanged();
			notifyChange();
		}
	}

	public void update(Observable o, Object arg) {
	}

	/**
	 * Liefert eine neue Zeilennr.
	 */
	public String getTitle() {
		// Every child key must parse as an int or a NumberFormatException is thrown. Example: keys
		// "1" and "3" give "4", and no children give "1".
		int max = 0;
		for (Iterator iter = getChildren().keySet().iterator(); iter.hasNext();) {
			String s = (String) iter.next();
			max = Math.max(max, Integer.parseInt(s));
		}
		max++;
		return String.valueOf(max);
	}

	/**
	 * Liefert die Summe aller Inhalte in der Table an der Spalte mit dem
	 * übergebenen Namen.
	 */
	public double getValueByName(String name) {
    	int index = indexOfName(name);
    	return getTotal(index);
	}

	/**
	 * Liefert die Summe aller Inhalte in der Table an der Spalte mit dem
	 * übergebenen Index.
	 */
	public double getTotal(int index) {
		return sumRange(index, 0, 0, -1);
	}

	/**
	 * Liefert die Summe aller Inhalte im selektierten Bereich der Table an der
	 * Spalte mit dem übergebenen Namen.
	 */
	public double getValueAt(String name, int selection) {
		int index = indexOfName(name);
		return sumRange(index, selection, 0, -1);
	}

	public double getValue(String name, int selection, int fromRow) {
		int index = indexOfName(name);
		return sumRange(index, 0, selection, fromRow);
	}

	/**
	 * Summiert die Werte der Spalte index in den Zeilen fromRow bis maxLines
	 * (-1 = bis zur letzten Zeile), gefiltert nach selection.
	 */
	public double sumRange(int index, int selection, int fromRow, int maxLines) {
		double result = 0d;
		boolean doSum = false;
		int from = Math.max(0, fromRow);
		int to = 0;

		if (maxLines == -1) {
			to = getRowCount() - 1;
		} else {
			// maxLines is an inclusive last row index, clamped to the table. Example: maxLines 5
			// on 3 rows gives to = 2, so rows 0..2 are summed.
			to = Math.min(Math.max(0, maxLines), getRowCount() - 1);
		}

		// Wenn die Index-Spalte nicht innerhalb der Row liegt, so kann nichts
		// berechnet werden.
		if (index >= 0 && index < getColumnCount()) {
			// Nur DataElements koennen summiert werden.
		    if (from < getRowCount() && getElementAt(0, index) instanceof ch.talterio.jastine.model.DataElement) {
		        byte datatype = ((ch.talterio.jastine.model.DataElement) getElementAt(0, index)).getDatatype(); 
				if(datatype==3 || datatype==4) {

					for (int i = from; i <= to; i++) {
						doSum = false;
			    		// Selection bits are tested in the order below, and only the first set bit
			    		// decides. For example, selection 5 filters by bit 1 alone. Selection 0
			    		// takes every row.
			    		if (selection == 0) {
			    			doSum = true;
			    		} else if (ch.talterio.jfw.tools.BitUtils.isSet(selection, 1)) {
			    			doSum = ((ch.talterio.jastine.model.DataElement) getElementAt(i, index)).isDisabled();
			    		} else if (ch.talterio.jfw.tools.BitUtils.isSet(selection, 2)) {
			    			doSum = ((ch.talterio.jastine.model.DataElement) getElementAt(i, index)).isEnabled();
			    		} else if (ch.talterio.jfw.tools.BitUtils.isSet(selection, 4)) {
			    			doSum = containsRow(getRowAt(i), 4);
			    		} else if (ch.talterio.jfw.tools.BitUtils.isSet(selection, 8)) {
			    			doSum = containsRow(getRowAt(i), 8);
			    		} else if (ch.talterio.jfw.tools.BitUtils.isSet(selection, 16)) {
			    			doSum = containsRow(getRowAt(i), 16);
			    		} else if (ch.talterio.jfw.tools.BitUtils.isSet(selection, 32)) {
			    			doSum = containsRow(getRowAt(i), 32);
			    		} else if (ch.talterio.jfw.tools.BitUtils.isSet(selection, 64)) {
			    			doSum = containsRow(getRowAt(i), 64);
			    		} else if (ch.talterio.jfw.tools.BitUtils.isSet(selection, 128)) {
			    			doSum = containsRow(getRowAt(i), 128);
			    		} else if (ch.talterio.jfw.tools.BitUtils.isSet(selection, 256)) {
			    			doSum = containsRow(getRowAt(i), 256);
			    		} else if (ch.talterio.jfw.tools.BitUtils.isSet(selection, 512)) {
			    			doSum = containsRow(getRowAt(i), 512);
			    		} else if (ch.talterio.jfw.tools.BitUtils.isSet(selection, 1024)) {
			    			doSum = containsRow(getRowAt(i), 1024);
			    		} else if (ch.talterio.jfw.tools.BitUtils.isSet(selection, 2048)) {
			    			doSum = containsRow(getRowAt(i), 2048);
			    		}
			    		if (doSum) {
			    			ModelNode element = getElementAt(i, index);
							result = result + element.getNumericValue();
			    		}
					}
				}
			}
		}
		return result;
	}

	/**
	 * Liefert die Anzahl Zeilen, die der übergebenen Selektion entsprechen.
	 */
	public int getIndexAt(int selection) {
		int result = 0;
		// Counts every row of the whole table that passes the selection filter.
		Iterator iter = rowIterator(selection, 0, -1);
		while (iter.hasNext()) {
			iter.next();
			result++;
		}
		return result;
	}

	public Iterator rowIterator() {
		return new RowIterator();
	}

	public Iterator rowIterator(int selection, int fromRow, int toRow) {
		return new RowIterator(selection, fromRow, toRow);
	}

	private class RowIterator implements Iterator {
		private int mode = 0;
		private int fromRow = 0;
		private int toRow = 0;
		private int currentRow = -1;
		private int nextRow = -1;
		private int column = 0;

		public RowIterator() {
			this(0, 0, -1);
		}

		public RowIterator(int selection, int fromRow, int toRow) {
			this(selection, fromRow, toRow, 0);
		}

		public RowIterator(int selection, int fromRow, int toRow, int column) {
			this.mode = selection;
			this.fromRow = Math.min(Math.max(0, fromRow), getRowCount());

			if (toRow == -1) {
				this.toRow = getRowCount() - 1;
			} else {
				this.toRow = Math.min(Math.max(0, toRow), getRowCount() - 1);
			}
			currentRow = this.fromRow - 1;
		}

		public boolean hasNext() {
			boolean found = false;
			// Repeated calls give the same answer, because the search always starts after
			// currentRow. The match is cached for next().
			int row = currentRow + 1;
			if (toRow > -1 && row <= toRow) {
				do {
					if (mode == 0) {
						found = true;
					} else if (ch.talterio.jfw.tools.BitUtils.isSet(mode, 1)) {
						// Modes 1 and 2 require the element in the column to be a DataElement.
						found = ((ch.talterio.jastine.model.DataElement) getElementAt(row, column)).isDisabled();
					} else if (ch.talterio.jfw.tools.BitUtils.isSet(mode, 2)) {
						found = ((ch.talterio.jastine.model.DataElement) getElementAt(row, column)).isEnabled();
					} else if (ch.talterio.jfw.tools.BitUtils.isSet(mode, 4)) {
						found = containsRow(getRowAt(row), 4);
					} else if (ch.talterio.jfw.tools.BitUtils.isSet(mode, 8)) {
						found = containsRow(getRowAt(row), 8);
					} else if (ch.talterio.jfw.tools.BitUtils.isSet(mode, 16)) {
						found = containsRow(getRowAt(row), 16);
					} else if (ch.talterio.jfw.tools.BitUtils.isSet(mode, 32)) {
						found = containsRow(getRowAt(row), 32);
					} else if (ch.talterio.jfw.tools.BitUtils.isSet(mode, 64)) {
						found = containsRow(getRowAt(row), 64);
					} else if (ch.talterio.jfw.tools.BitUtils.isSet(mode, 128)) {
						found = containsRow(getRowAt(row), 128);
					} else if (ch.talterio.jfw.tools.BitUtils.isSet(mode, 256)) {
						found = containsRow(getRowAt(row), 256);
					} else if (ch.talterio.jfw.tools.BitUtils.isSet(mode, 512)) {
						found = containsRow(getRowAt(row), 512);
					} else if (ch.talterio.jfw.tools.BitUtils.isSet(mode, 1024)) {
						found = containsRow(getRowAt(row), 1024);
					} else if (ch.talterio.jfw.tools.BitUtils.isSet(mode, 2048)) {
						found = containsRow(getRowAt(row), 2048);
					}
					if (!found) {
						row++;
					}
				} while (!found && row <= toRow);
			}
			// Wert abspeichern um in next() zu verwenden
			nextRow = found ? row : -1;
			return found;
		}
		
		public Object next() {
			// Returns null instead of throwing when no row is left.
			if (nextRow < 0 && !hasNext()) {
				return null;
			}
			currentRow = nextRow;
			nextRow = -1;
			return getRowAt(currentRow);
		}
		

		public void remove() {
		}
	}

	/**
	 * Sucht die Spalte in einer Zeile mit dem übergebenen Namen.
	 */
	public int indexOfName(String elementName) {
		int i = 0;
		boolean found = false;
		// Column keys are read from row 0, so an empty table or an unknown name gives -1.
		if (getRowCount() > 0) {
			while (!found && i < getColumnCount()) {
				if (getElementAt(0, i).getKey().equals(elementName)) {
					found = true;
				} else {
					i++;
				}
			}
		}
		if (found == false) {
			i = -1;
		}
		return i;
	}

	/**
	 * Tabellen gelten dann als geändert wenn sie mehr Zeilen als die minimale
	 * Anzahl enthalten.
	 */
	public boolean isModified() {
		// Only the row count counts here. Cell contents are not checked.
		return getRowCount() > getMinRowCount();
	}

	/**
	 * Gibt die Zeile am Index index zurück.
	 */
	public ModelLink getRowAt(int index) {
		ModelLink row = null;
		if (index >= 0 && index < getRowCount()) {
			// The row node is the parent of its column-0 element. An out-of-range index gives
			// null.
			ModelNode element = getElementAt(index, 0);
			row = (ModelLink) element.getParentNode();
		}
		return row;
	}

	/**
	 * Gibt die Zeile mit dem übergebenen Key zurück.
	 */
	public ModelLink getRowByKey(String key) {
		ModelLink row = null;
		CompositeNode r;
		boolean found = false;
		Iterator iter = rowIterator();
		while (!found && iter.hasNext()) {
			r = (CompositeNode) iter.next();
			row = (ModelLink) r;
			if (row.getKey().equals(key)) {
				found = true;
			} else {
				row = null;
			}
		}
		return row;
	}

	/**
	 * 
	 * @param index Die Zeile an der Position index.
	 * @param canCreate Indikator ob Zeilen erzeugt werden dürfen.
	 * @return Geliefert wird die Zeile am Index index. Wenn die Zeile nicht
	 *         existiert und canCreate true ist, werden Zeilen erzeugt.
	 */
	public ModelLink getRow(int index, boolean canCreate) {
		boolean continueCreating = true;
		// Solange Zeilen erstellen bis Zeile mit Index index erstellt ist.
		if (canCreate) {
			// Each pass appends one row through isEditable() and sends one message. The loop stops
			// early when maxRowCount blocks further rows, and getRowAt then returns null.
			while (continueCreating && getRowCount() <= index) {
				continueCreating = isEditable();
			}
		}
		return getRowAt(index);
	}

	/**
	 * Sucht den Index der übergebenen Zeile, beginnend beim zuletzt gefundenen
	 * Index.
	 */
	public int indexOfRow(ModelLink row) {
		int index = -1;
		int rowCount = getRowCount();
		// lastFoundIndex can point past the end after rows were removed, so it is clamped.
		// Example: 10 rows, last hit 7: rows 7..9 are checked first, then 6 down to 0. Rows are
		// matched by identity with the parent of their column-0 element.
		int startIndex = (lastFoundIndex >= rowCount) ? rowCount - 1 : lastFoundIndex;

		// Suche vom letztgefundenen Index in der Liste vorwärts.
		if (rowCount > 0) {
			for (int i = startIndex; i < rowCount; i++) {
				if (row == ((ModelNode) model.getValueAt(i, 0)).getParentNode()) {
					index = i;
					lastFoundIndex = i;
					return index;
				}
			}
			// Wenn index noch nicht gefunden wurde, so wird die Liste von hinten
			// nach vorn durchsucht.
			if (startIndex > 0) {
    			for (int i = startIndex - 1; i >= 0; i--) {
    				if (row == ((ModelNode) model.getValueAt(i, 0)).getParentNode()) {
    					index = i;
    					lastFoundIndex = i;
    					return index;
    				}
    			}
			}
		}
		return index;
	}

	/**
	 * Setzt alle Nodes zurück und entfernt die Zeilen oberhalb der minimalen
	 * Anzahl.
	 */
	public void clearRows() {
		for (Iterator iter = getChildren().values().iterator(); iter.hasNext();) {
			((ModelNode) iter.next()).clearRows();
		}

		// Runs backwards, so indices of rows not yet visited stay valid. Rows below minRowCount
		// are kept.
		for (int i = getRowCount() - 1; i >= getMinRowCount(); i--) {
			clearRow(i);
		}
	}

	/**
	 * Meldet die Änderung des Elements an das Table-Model.
	 */
	public void addListener(ChildElement child) {
		if (child != null) {
			int i = indexOfRow((ModelLink) child.getParentNode());
			if (i >= 0) {
				int row = indexOfName(child.getKey());
				if (i >= 0 && row >= 0) {
					// Writing the same value back makes DefaultTableModel fire a cell update event
					// for listeners.
					model.setValueAt(model.getValueAt(i, row), i, row);
				}
			}
		}
	}

	/**
	 * Liefert true, wenn die Row einen gesuchten Zustand hat.
	 */
	public boolean containsRow(ModelLink row, int mode) {
		boolean result = true;
		return result;
	}

	public String getName() {
		return label;
	}

	public void setName(String name) {
		label = name;
	}

	public boolean addFlag(int flag) {
		if (ch.talterio.jfw.tools.BitUtils.isSet(getFlags(), flag)) {
			return false;
		}
		setFlags(getFlags() | flag);
		return true;
	}


	public final int getFlags() {
		return flags;
	}

	public boolean hasFlag(int flag) {
		return ch.talterio.jfw.tools.BitUtils.isSet(getFlags(), flag);
	}

	public boolean removeFlag(int flag) {
		if (ch.talterio.jfw.tools.BitUtils.isSet(getFlags(), flag)) {
			// XOR clears the flag here only because isSet has just reported it.
			setFlags(getFlags() ^ flag);
			return true;
		}
		return false;
	}

	public final void setFlags(int flags) {
		this.flags = flags;
	}

	/**
	 * Prüft alle Zeilen auf Elemente mit Fehlern.
	 */
	@Override
	public boolean hasErrors() {
		// Checks every row from row 0 for a child with errors.
		return isRowVisible(0);
	}

	/**
	 * Prüft ab fromRow, ob eine Zeile ein Element mit Fehlern enthält.
	 */
	public boolean isRowVisible(int fromRow) {
		Iterator iter = new RowIterator(0, fromRow, -1);
		while (iter.hasNext()) {
			Iterator elementIter = ((CompositeNode) iter.next()).getChildren().values().iterator();
			while (elementIter.hasNext()) {
				ModelNode child = (ModelNode) elementIter.next();
				if (child.hasErrors()) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Löst die registrierten Bindungen aller Zeilen.
	 */
	@Override
	public void refresh() {
		super.refresh();
		// Unbinds every registered binding from every row, but keeps the bindings list, so new
		// rows are still bound.
		for (Iterator iter = rowIterator(); iter.hasNext();) {
			ModelLink row = (ModelLink) iter.next();
			ColumnBinding b = null;
			for (int i = 0; i < bindings.size(); i++) {
				b = (ColumnBinding) bindings.get(i);
				ElementInstance instance = row.getInstance((Object) b.getName());
				instance.unbind(b.getCell());
			}
		}
	}

	/**
	 * Bindet die registrierten Elemente an die Spalten der Zeile.
	 */
	private void applyBindings(ModelLink row) {
		ElementInstance instance;
		ColumnBinding b;
		for (int i = 0; i < bindings.size(); i++) {
			b = (ColumnBinding) bindings.get(i);
			instance = row.getInstance((Object) b.getName());
			instance.bind(b.getCell());
		}
	}

	/**
	 * Binde das Element element an die Spalte mit name name.
	 */
	public void addFilter(ch.talterio.jastine.model.DataElement element, String name) {
		// The binding is stored so finishRow applies it to rows added later. Existing rows are
		// bound at once.
		bindings.add(new ColumnBinding(element, name));
		for (Iterator iter = rowIterator(); iter.hasNext();) {
			ModelLink row = (ModelLink) iter.next();
			ElementInstance instance = row.getInstance((Object) name);
			instance.bind(element);
		}
	}

	public void setFilter(ch.talterio.jastine.model.DataElement element, String name) {
		ColumnBinding b;
		ElementInstance instance;
		for (int i = 0; i < bindings.size(); i++) {
			b = (ColumnBinding) bindings.get(i);
			// Only the first binding with this name and this exact element is removed. Setting i
			// ends the loop.
			if (b.getName().equals(name) && b.getCell() == element) {
				for (Iterator iter = rowIterator(); iter.hasNext();) {
					ModelLink row = (ModelLink) iter.next();
					instance = row.getInstance((Object) b.getName());
					instance.unbind(b.getCell());
				}
				bindings.remove(b);
				i = bindings.size();
			}
		}
	}

	private class ColumnBinding {
		private ch.talterio.jastine.model.DataElement element = null;
		private String name = null;

		public ColumnBinding(ch.talterio.jastine.model.DataElement element, String name) {
			this.element = element;
			this.name = name;
		}

		public String getName() {
			return name;
		}

		public ch.talterio.jastine.model.DataElement getCell() {
			return element;
		}
	}
}
