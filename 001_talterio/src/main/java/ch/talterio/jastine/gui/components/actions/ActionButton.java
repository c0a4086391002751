package ch.talterio.jastine.gui.components.actions;

import javax.swing.Action;
import javax.swing.JButton;

/** A button that carries out an action (of a table row or dialog). */
public class ActionButton extends JButton {

	private static final long serialVersionUID = 1L;

	public ActionButton(Action action) {
		super(action);
	}
}
