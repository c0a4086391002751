package ch.talterio.actions;

import ch.talterio.jastine.pub.gr.jur.Start;
import ch.talterio.jfw.action.BaseAction;

import java.awt.Event;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.KeyStroke;

/**
 * Beendet die Anwendung
 *
 */
public class ExitAction extends BaseAction {
	
	/**
	 * Default-Konstruktor
	 */
	private ExitAction() {
		super("_menuItemBeenden","_menuItemBeendenToolTip");
		// The accelerator is Alt+F4.
		this.putValue(Action.ACCELERATOR_KEY,KeyStroke.getKeyStroke(KeyEvent.VK_F4,Event.ALT_MASK));
	}

	/**
	 * Beendet die Anwendung, indem er an die View delegiert, welche den Rest erledigt.
	 */
	protected void execute(ActionEvent pEv) {
		// Passing true lets the view handle confirmation and the rest of the shutdown.
		Start.getInstance().closeApplication(true);
	}
}
