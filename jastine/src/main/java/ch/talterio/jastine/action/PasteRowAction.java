package ch.talterio.jastine.action;

/** Pastes rows before the selected row of the focused table (see {@link TableRowAction}). */
public class PasteRowAction extends TableRowAction {
	private static final long serialVersionUID = 1L;

	/**
	 * Private; the action stays disabled until a focused table hands it a delegate.
	 */
	private PasteRowAction() {
		super("_tableSelection.actionPaste");
	}
}
