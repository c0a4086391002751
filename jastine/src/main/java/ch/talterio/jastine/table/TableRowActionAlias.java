package ch.talterio.jastine.table;

import ch.talterio.jastine.action.TableRowAction;
import ch.talterio.jfw.action.ActionRegistry;
import ch.talterio.jfw.action.DelegatingAction;

/**
 * The name under which a program reaches one of the framework's table row actions
 * ({@link TableRowAction}): it hands its work and enabled state on to the registered one.
 */
public abstract class TableRowActionAlias extends DelegatingAction {
	private static final long serialVersionUID = 1L;

	protected TableRowActionAlias(Class<? extends TableRowAction> rowAction) {
		// All three arguments are null. The action registered for the class becomes the delegate
		// that does the work.
		super(null, null, null);
		setDelegate(ActionRegistry.getAction(rowAction));
	}
}
