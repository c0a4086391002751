package ch.talterio.jastine.table;

/** {@link ch.talterio.jastine.action.MoveRowUpAction} under the name a program uses. */
public class MoveRowUpTableAction extends TableRowActionAlias {
	private static final long serialVersionUID = 1L;

	/**
	 * Private, so an instance can only be made reflectively. It delegates to the registered
	 * MoveRowUpAction.
	 */
	private MoveRowUpTableAction() {
		super(ch.talterio.jastine.action.MoveRowUpAction.class);
	}
}
