package ch.talterio.jastine.action;

import javax.swing.Action;

import ch.talterio.jfw.action.DelegatingAction;

/**
 * A row action of the focused table (add, insert, delete, move, copy, cut, paste a row), kept
 * once in the action registry. The form field or row marker that gains the focus hands it the
 * matching action of its table's {@code border.TableSelectionActions} and takes it back on
 * focus loss; without a focused table the action is disabled. The menu and toolbar actions of
 * the programs delegate to it.
 */
public abstract class TableRowAction extends DelegatingAction {
	private static final long serialVersionUID = 1L;

	protected TableRowAction(String nameKey) {
		super(nameKey, null, null);
		// No table is focused at first, so the action starts disabled.
		setEnabled(false);
	}

	@Override
	public void setDelegate(Action action) {
		super.setDelegate(action);
		// Losing the delegate disables the action; with a new delegate, super.setDelegate decides
		// whether it is enabled.
		if (action == null) {
			setEnabled(false);
		}
	}
}
