package ch.talterio.jastine.table;

/** {@link ch.talterio.jastine.action.InsertRowAction} under the name a program uses. */
public class TableInsertRowAction extends TableRowActionAlias {
	private static final long serialVersionUID = 1L;

	/**
	 * Private, so an instance can only be made reflectively. It delegates to the registered
	 * InsertRowAction.
	 */
	private TableInsertRowAction() {
		super(ch.talterio.jastine.action.InsertRowAction.class);
	}
}
