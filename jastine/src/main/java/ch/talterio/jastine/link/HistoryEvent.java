package ch.talterio.jastine.link;

import ch.talterio.jastine.model.AutosaveListener;

/**
 * A row operation on a table of the model (RecordTable): 1 row inserted, 2 row deleted, 3 rows
 * moved, 4 table changed; 5 and 6 bracket a change made in several steps.
 */
public class HistoryEvent extends ProjectEvent {

	/**
	 * Everything stays 0 and the path null until set; an unset operation is 0, which is none of
	 * the kinds 1 to 6.
	 */
	private String path = null;
	private int operation = 0;
	private int rowIndex = 0;
	private int endIndex = 0;
	private int targetIndex = 0;

	public HistoryEvent(AutosaveListener model) {
		super(model);
	}

	/** Fired by the table actions under the id of the table of the open model. */
	public HistoryEvent(String tableId) {
		// The event belongs to the model the TaxManager holds when it is created.
		super();
	}


	public void setPath(String path) {
		this.path = path;
	}

	/** The table (row container) the event is about, by name. */
	public void setRowKey(String rowKey) {
		// Writes the same field as setPath(); the last call wins.
		this.path = rowKey;
	}

	public String getTaxModelPath() {
		return path;
	}

	public void setOperation(int operation) {
		this.operation = operation;
	}

	public void setKind(int kind) {
		// Writes the same field as setOperation().
		this.operation = kind;
	}

	public int getType() {
		return operation;
	}

	/**
	 * Same value as getType().
	 */
	public int getAction() {
		return operation;
	}

	public void setRowIndex(int rowIndex) {
		this.rowIndex = rowIndex;
	}

	public int getRow() {
		return rowIndex;
	}

	public void setEndIndex(int endIndex) {
		this.endIndex = endIndex;
	}

	public int getRowEnd() {
		return endIndex;
	}

	public void setTargetIndex(int targetIndex) {
		this.targetIndex = targetIndex;
	}

	public int getRowTo() {
		return targetIndex;
	}
}
