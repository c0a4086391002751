package ch.talterio.jastine.table;

/**
 * The move-up row action of the focused table ({@link ch.talterio.jastine.action.MoveRowUpAction})
 * under the name a program targets.
 */
public class TableRowHandler extends TableRowActionAlias {
	private static final long serialVersionUID = 1L;

	/**
	 * Private, so an instance can only be made reflectively. It delegates to the registered
	 * MoveRowUpAction.
	 */
	private TableRowHandler() {
		super(ch.talterio.jastine.action.MoveRowUpAction.class);
	}
}
