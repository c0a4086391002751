package ch.talterio.jfw.action;

import java.awt.event.ActionEvent;

/**
 * Part 003's name of {@link TextFieldAction} (action on the focused text field); its work is
 * {@link #performAction(ActionEvent)}.
 */
public abstract class TextComponentAction extends TextFieldAction {

	private static final long serialVersionUID = 1L;

	public TextComponentAction(String nameKey) {
		super(nameKey);
	}

	@Override
	protected void perform(ActionEvent e) {
		// Routes TextFieldAction's perform to the abstract performAction that subclasses
		// implement.
		performAction(e);
	}

	public abstract void performAction(ActionEvent e);
}
