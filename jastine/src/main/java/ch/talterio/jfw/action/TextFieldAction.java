package ch.talterio.jfw.action;

import javax.swing.text.TextAction;

/**
 * Action on the text field that has the focus (or is the event source): delete, calculator,
 * clipboard commands. The name is given as a resource key.
 */
public abstract class TextFieldAction extends TextAction {

	private static final long serialVersionUID = 1L;

	public TextFieldAction(String nameKey) {
		// The name is translated once here; the key is kept under NAME_KEY, as BaseAction does.
		super(BaseAction.text(nameKey));
		putValue(BaseAction.NAME_KEY, nameKey);
	}

	/** Does the action's work on the text field: {@link #perform(java.awt.event.ActionEvent)}. */
	public void actionPerformed(java.awt.event.ActionEvent e) {
		perform(e);
	}

	/** The work of the action; subclasses override it. */
	protected void perform(java.awt.event.ActionEvent e) {
	}
}
