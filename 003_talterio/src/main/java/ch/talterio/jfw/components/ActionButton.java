package ch.talterio.jfw.components;

import javax.swing.Action;

/** A button of an action ({@link ch.talterio.jfw.gui.ActionButton}) under the name part 003 imports. */
public class ActionButton extends ch.talterio.jfw.gui.ActionButton {

	private static final long serialVersionUID = 1L;

	public ActionButton(Action action) {
		super(action);
	}
}
