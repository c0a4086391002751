/*
 * Presents the table's add-row command with its own label key, tooltip key and row_add_after icon,
 * and forwards execution to a delegate.
 */
package ch.talterio.actions;

import ch.talterio.jastine.table.RowAddAction;
import ch.talterio.jfw.ImageResources;
import ch.talterio.jfw.action.ActionRegistry;
import ch.talterio.jfw.action.DelegatingAction;

import javax.swing.ImageIcon;

/**
 * Action for the expansion of rows of a table
 * */

public class AddRowAction extends DelegatingAction {


	private AddRowAction() {
		super("_tableSelection.actionAdd", "_ZeileAnfuegenToolTip", new ImageIcon(ImageResources.getInstance().getImage("row_add_after.png")));
		// The delegate is the RowAddAction registered in ActionRegistry, so both share one
		// row-adding behaviour.
		setDelegate(ActionRegistry.getAction(RowAddAction.class));
	}
}
