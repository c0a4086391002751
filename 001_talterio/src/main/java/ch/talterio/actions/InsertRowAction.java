/*
 * Row-insert menu action with its own label, tooltip and icon.
 */
package ch.talterio.actions;

import ch.talterio.jastine.table.InsertRowTableAction;
import ch.talterio.jfw.ResourceManager;
import ch.talterio.jfw.action.ActionRegistry;

import javax.swing.ImageIcon;

/**
 * Takes care of inserting rows in tables.
 */
public class InsertRowAction extends ch.talterio.jfw.action.DelegatingAction
{
	/**
	 * Standard constructor.
	 */
	private InsertRowAction()
	{
		super("_tableSelection.actionInsert",
			"_ZeileEinfuegenToolTip",
			new ImageIcon(ResourceManager.getInstance().getImage("row_add_before.png")));
		// All row-insert behaviour comes from the delegate, the registered InsertRowTableAction,
		// which is looked up once when this action is built.
		setDelegate(ActionRegistry.getAction(InsertRowTableAction.class));
	}
}
