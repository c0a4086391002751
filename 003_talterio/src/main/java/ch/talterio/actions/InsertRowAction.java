/*
 * Menu entry with its own label, tooltip and icon that forwards execution to the registered
 * InsertRowTableAction through DelegatingAction.
 */
package ch.talterio.actions;

import ch.talterio.jastine.table.InsertRowTableAction;
import ch.talterio.jfw.ResourceLoader;
import ch.talterio.jfw.action.ActionRegistry;
import ch.talterio.jfw.action.DelegatingAction;

import javax.swing.ImageIcon;

public class InsertRowAction extends DelegatingAction {
	/** Noargument constructor. */
	private InsertRowAction() {
		super("_tableSelection.actionInsert", "_ZeileEinfuegenToolTip",
				new ImageIcon(ResourceLoader.getInstance().getImageResource("row_add_before.png")));
		// The delegate is looked up once, at construction, from the ActionRegistry.
		this.setDelegate(ActionRegistry.get(InsertRowTableAction.class));
	}
}
