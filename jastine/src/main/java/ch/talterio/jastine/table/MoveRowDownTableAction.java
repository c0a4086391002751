package ch.talterio.jastine.table;

/** {@link ch.talterio.jastine.action.MoveRowDownAction} under the name a program uses. */
public class MoveRowDownTableAction extends TableRowActionAlias {
	private static final long serialVersionUID = 1L;

	/**
	 * Private, so an instance can only be made reflectively. It delegates to the registered
	 * MoveRowDownAction.
	 */
	private MoveRowDownTableAction() {
		super(ch.talterio.jastine.action.MoveRowDownAction.class);
	}
}
