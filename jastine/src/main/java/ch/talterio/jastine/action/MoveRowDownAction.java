package ch.talterio.jastine.action;

/** Moves the selected rows down of the focused table (see {@link TableRowAction}). */
public class MoveRowDownAction extends TableRowAction {
	private static final long serialVersionUID = 1L;

	/**
	 * Private; the action stays disabled until a focused table hands it a delegate.
	 */
	private MoveRowDownAction() {
		super("_tableSelection.actionMoveDown");
	}
}
