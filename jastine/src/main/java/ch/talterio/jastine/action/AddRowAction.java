package ch.talterio.jastine.action;

/** Appends a row at the end of the focused table (see {@link TableRowAction}). */
public class AddRowAction extends TableRowAction {
	private static final long serialVersionUID = 1L;

	/**
	 * Private; the action stays disabled until a focused table hands it a delegate.
	 */
	private AddRowAction() {
		super("_tableSelection.actionAdd");
	}
}
