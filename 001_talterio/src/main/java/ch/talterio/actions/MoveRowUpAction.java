package ch.talterio.actions;

import ch.talterio.jastine.table.MoveRowUpTableAction;
import ch.talterio.jfw.action.ActionRegistry;
import ch.talterio.jfw.ResourceManager;

import javax.swing.ImageIcon;

/**
 * Takes care of moving a row up in a table.
 */
public class MoveRowUpAction extends ch.talterio.jfw.action.DelegatingAction
{
	/**
	 * Standard constructor.
	 */
	private MoveRowUpAction()
	{
		super("_tableSelection.actionMoveUp",
			"_ZeileAufwaertsSchiebenToolTip",
			new ImageIcon(ResourceManager.getInstance().getImage("navigate_up.png")));
		// The registered table action does the work; this action supplies only the menu text,
		// tooltip and icon.
		setDelegate(ActionRegistry.getAction(MoveRowUpTableAction.class));
	}
}
