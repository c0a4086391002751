/*
 * Gives the registered TableMoveRowUpAction its own label, tooltip and up-arrow icon, and forwards
 * execution to that delegate.
 */
package ch.talterio.actions;

import ch.talterio.jastine.table.TableMoveRowUpAction;
import ch.talterio.jfw.ResourceLoader;
import ch.talterio.jfw.action.ActionRegistry;
import ch.talterio.jfw.action.DelegatingAction;

import javax.swing.ImageIcon;

/**
 * Verschiebt die aktuelle Zeile einen Eintrag aufwaerts.
 */
public class MoveRowUpAction extends DelegatingAction {

	/**
	 * Default-Konstruktor.
	 */
	private MoveRowUpAction() {
		super("_tableSelection.actionMoveUp", "_ZeileAufwaertsSchiebenToolTip", new ImageIcon(ResourceLoader.getInstance().getResource("navigate_up.png")));
		// The delegate is fetched a single time here, when this action is constructed, so the
		// registry must already supply it.
		this.setDelegate(ActionRegistry.get(TableMoveRowUpAction.class));
	}
}
