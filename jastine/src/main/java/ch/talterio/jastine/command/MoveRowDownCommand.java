package ch.talterio.jastine.command;

import ch.talterio.jastine.table.TableRowActionAlias;

/** {@link ch.talterio.jastine.action.MoveRowDownAction} under the name a program uses. */
public class MoveRowDownCommand extends TableRowActionAlias {
	private static final long serialVersionUID = 1L;

	/**
	 * Private, so the alias is never created by code outside this class.
	 */
	private MoveRowDownCommand() {
		super(ch.talterio.jastine.action.MoveRowDownAction.class);
	}
}
