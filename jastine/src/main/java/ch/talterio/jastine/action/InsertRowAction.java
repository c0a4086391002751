package ch.talterio.jastine.action;

/** Inserts a row before the selected row of the focused table (see {@link TableRowAction}). */
public class InsertRowAction extends TableRowAction {
	private static final long serialVersionUID = 1L;

	/**
	 * Private; the action stays disabled until a focused table hands it a delegate.
	 */
	private InsertRowAction() {
		super("_tableSelection.actionInsert");
	}
}
