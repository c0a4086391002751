package ch.talterio.jfw.actions;

import java.awt.event.ActionEvent;

/**
 * Part 003's name of {@link ch.talterio.jfw.action.TextFieldAction} (action on the focused text
 * field); its work is {@link #performTextAction(ActionEvent)}.
 */
public abstract class TextEditAction extends ch.talterio.jfw.action.TextFieldAction {

	private static final long serialVersionUID = 1L;

	public TextEditAction(String nameKey) {
		super(nameKey);
	}

	@Override
	protected void perform(ActionEvent e) {
		// Routes TextFieldAction's perform to the abstract performTextAction that subclasses
		// implement.
		performTextAction(e);
	}

	public abstract void performTextAction(ActionEvent e);
}
