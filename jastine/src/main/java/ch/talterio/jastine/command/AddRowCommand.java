package ch.talterio.jastine.command;

import ch.talterio.jastine.table.TableRowActionAlias;

/** {@link ch.talterio.jastine.action.AddRowAction} under the name a program uses. */
public class AddRowCommand extends TableRowActionAlias {
	private static final long serialVersionUID = 1L;

	/**
	 * Private, so no other class can construct it with new; the superclass is given AddRowAction.
	 */
	private AddRowCommand() {
		super(ch.talterio.jastine.action.AddRowAction.class);
	}
}
