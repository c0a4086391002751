package ch.talterio.jastine.action;

/** Cuts the selected rows of the focused table (see {@link TableRowAction}). */
public class CutRowAction extends TableRowAction {
	private static final long serialVersionUID = 1L;

	/**
	 * Private; the action stays disabled until a focused table hands it a delegate.
	 */
	private CutRowAction() {
		super("_tableSelection.actionCut");
	}
}
