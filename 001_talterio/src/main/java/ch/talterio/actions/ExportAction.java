package ch.talterio.actions;

/**
 * Menu action to export fields.
 */
public class ExportAction extends ch.talterio.jfw.action.MenuAction {
	/**
	 * Standard constructor that inits the action.
	 */
	public ExportAction() {
		super("_menuItemExport",
			  "_menuItemExportToolTip");
	}

	/**
	 * Left empty, so selecting the menu item has no effect.
	 */
	protected void performAction(java.awt.event.ActionEvent e) {
		// export is not implemented, the action does nothing
	}
}
