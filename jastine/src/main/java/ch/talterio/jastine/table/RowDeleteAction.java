package ch.talterio.jastine.table;

/** {@link ch.talterio.jastine.action.DeleteRowAction} under the name a program uses. */
public class RowDeleteAction extends TableRowActionAlias {
	private static final long serialVersionUID = 1L;

	/**
	 * Private, so an instance can only be made reflectively. It delegates to the registered
	 * DeleteRowAction.
	 */
	private RowDeleteAction() {
		super(ch.talterio.jastine.action.DeleteRowAction.class);
	}
}
