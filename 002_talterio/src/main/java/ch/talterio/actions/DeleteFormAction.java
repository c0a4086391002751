/*
 * Menu action bound to Ctrl+L whose execution asks the Start singleton to reload the current form.
 */
package ch.talterio.actions;

import ch.talterio.jastine.pub.gr.jur.Start;

import java.awt.Event;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.KeyStroke;

/**
 * Loescht das aktuelle Formular.
 */
public class DeleteFormAction extends ch.talterio.jfw.action.BaseAction {
	/**
	 * Default-Konstruktor.
	 */
	private DeleteFormAction() {
		super("_menuItemFormularLoeschen","_menuItemFormularLoeschenToolTip");
		this.putValue(Action.ACCELERATOR_KEY,KeyStroke.getKeyStroke(KeyEvent.VK_L,Event.CTRL_MASK));
	}

	/**
	 * Fuehrt die Loeschung des aktuellen Formulars durch.
	 */
	protected void execute(ActionEvent pEv) {
		// Delegates entirely to Start; no confirmation or state check happens in this method.
		Start.getInstance().reloadCurrentForm();
	}
}
