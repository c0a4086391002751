package ch.talterio.jastine.action;

/** Copies the selected rows of the focused table (see {@link TableRowAction}). */
public class CopyRowAction extends TableRowAction {
	private static final long serialVersionUID = 1L;

	/**
	 * Private; the action stays disabled until a focused table hands it a delegate.
	 */
	private CopyRowAction() {
		super("_tableSelection.actionCopy");
	}
}
