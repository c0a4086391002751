package ch.talterio.jastine.command;

import ch.talterio.jastine.table.TableRowActionAlias;

/** {@link ch.talterio.jastine.action.DeleteRowAction} under the name a program uses. */
public class DeleteRowCommand extends TableRowActionAlias {
	private static final long serialVersionUID = 1L;

	/**
	 * Private, so no other class can construct it with new; the superclass is given
	 * DeleteRowAction.
	 */
	private DeleteRowCommand() {
		super(ch.talterio.jastine.action.DeleteRowAction.class);
	}
}
