/*
 * Presents the row-deleting command with its own label key, tooltip key and row_delete icon, and
 * forwards execution to a delegate.
 */
package ch.talterio.actions;

import ch.talterio.jastine.table.RowDeleteAction;
import ch.talterio.jfw.ImageResources;
import ch.talterio.jfw.action.ActionRegistry;
import ch.talterio.jfw.action.DelegatingAction;

import javax.swing.ImageIcon;

/**
 * Action for the erasing of content in a table
 * */

public class DeleteRowAction extends DelegatingAction {


	private DeleteRowAction() {
		super("_tableSelection.actionDelete", "_ZeileLoeschenToolTip",
				new ImageIcon(ImageResources.getInstance().getImage(
						"row_delete.png")));
		// The delegate is the RowDeleteAction registered in ActionRegistry.
		setDelegate(ActionRegistry.getAction(RowDeleteAction.class));
	}
}
