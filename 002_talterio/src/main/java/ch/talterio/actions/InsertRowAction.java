/*
 * Gives the registered TableInsertRowAction its own label, tooltip and icon, and forwards
 * execution to that delegate.
 */
package ch.talterio.actions;

import ch.talterio.jastine.table.TableInsertRowAction;
import ch.talterio.jfw.ResourceLoader;
import ch.talterio.jfw.action.ActionRegistry;
import ch.talterio.jfw.action.DelegatingAction;

import javax.swing.ImageIcon;

/**
 * Fuegt eine Zeile ein.
 */
public class InsertRowAction extends DelegatingAction {

	/**
	 * Default-Konstruktor.
	 */
	private InsertRowAction() {
		super("_tableSelection.actionInsert", "_ZeileEinfuegenToolTip", new ImageIcon(ResourceLoader.getInstance().getResource("row_add_before.png")));
		// The delegate is looked up once, at construction, so the registry must already supply it
		// by then.
		this.setDelegate(ActionRegistry.get(TableInsertRowAction.class));
	}
}
