package ch.talterio.jastine.action;

/** Deletes the selected rows of the focused table (see {@link TableRowAction}). */
public class DeleteRowAction extends TableRowAction {
	private static final long serialVersionUID = 1L;

	/**
	 * Private; the action stays disabled until a focused table hands it a delegate.
	 */
	private DeleteRowAction() {
		super("_tableSelection.actionDelete");
	}
}
