package ch.talterio.jastine.table;

/** {@link ch.talterio.jastine.action.AddRowAction} under the name a program uses. */
public class RowAddAction extends TableRowActionAlias {
	private static final long serialVersionUID = 1L;

	/**
	 * Private, so an instance can only be made reflectively. It delegates to the registered
	 * AddRowAction.
	 */
	private RowAddAction() {
		super(ch.talterio.jastine.action.AddRowAction.class);
	}
}
