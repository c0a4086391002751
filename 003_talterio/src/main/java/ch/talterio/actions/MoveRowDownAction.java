/*
 * Menu entry with its own label, tooltip and icon that forwards execution to the registered
 * MoveRowDownTableAction through DelegatingAction.
 */
package ch.talterio.actions;

import ch.talterio.jastine.table.MoveRowDownTableAction;
import ch.talterio.jfw.ResourceLoader;
import ch.talterio.jfw.action.ActionRegistry;
import ch.talterio.jfw.action.DelegatingAction;

import javax.swing.ImageIcon;

public class MoveRowDownAction extends DelegatingAction {
	/** Noargument constructor. */
	private MoveRowDownAction() {
		super("_tableSelection.actionMoveDown", "_ZeileAbwaertsSchiebenToolTip",
				new ImageIcon(ResourceLoader.getInstance().getImageResource("navigate_down.png")));
		// The delegate is fetched once from the ActionRegistry when this action is constructed.
		this.setDelegate(ActionRegistry.get(MoveRowDownTableAction.class));
	}

}
