package ch.talterio.jastine.action;

/** Moves the selected rows up of the focused table (see {@link TableRowAction}). */
public class MoveRowUpAction extends TableRowAction {
	private static final long serialVersionUID = 1L;

	/**
	 * Private; the action stays disabled until a focused table hands it a delegate.
	 */
	private MoveRowUpAction() {
		super("_tableSelection.actionMoveUp");
	}
}
