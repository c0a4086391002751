package ch.talterio.jfw.action;

import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;

import javax.swing.Icon;
import javax.swing.JComponent;

/** Action on the rows of a table, done by its delegate (program 002's name of {@link DelegatingAction}). */
public class RowAction extends DelegatingAction {
	private static final long serialVersionUID = 1L;

	public RowAction(String nameKey, String toolTipKey, Icon icon) {
		super(nameKey, toolTipKey, icon);
	}

	/**
	 * The value typed into the focused cell is taken first, as leaving the cell does (the tool bar
	 * buttons take no focus).
	 */
	@Override
	protected void performAction(ActionEvent e) {
		java.awt.Component cell = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
		// Only a focused component with an input verifier is touched; verify runs for its effect
		// and its result is ignored.
		if (cell instanceof JComponent && ((JComponent) cell).getInputVerifier() != null) {
			((JComponent) cell).getInputVerifier().verify((JComponent) cell);
		}
		// Runs after the cell's value is taken, so the delegate sees it.
		super.performAction(e);
	}
}
