package ch.talterio.jfw.ui;

import ch.talterio.jfw.gui.BaseDialog;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

/** BaseDialog of the framework under the name some parts import. */
public class StandardDialog extends ch.talterio.jfw.gui.StandardDialog {
	private static final long serialVersionUID = 1L;

	public StandardDialog() {
		super();
	}

	public StandardDialog(Frame owner) {
		super(owner);
	}

	public StandardDialog(Dialog owner) {
		super(owner);
	}

	public StandardDialog(Window owner) {
		super(owner);
	}

	public StandardDialog(Frame owner, boolean modal) {
		super(owner, modal);
	}

	public StandardDialog(Dialog owner, boolean modal) {
		super(owner, modal);
	}

	public StandardDialog(Window owner, boolean modal) {
		super(owner, modal);
	}

	public StandardDialog(Frame owner, String title) {
		super(owner, title);
	}

	public StandardDialog(Dialog owner, String title) {
		super(owner, title);
	}

	public StandardDialog(Window owner, String title) {
		super(owner, title);
	}

	/**
	 * buttons selects which buttons the dialog shows, the same flags setToolBars takes.
	 */
	public StandardDialog(Window owner, int buttons) {
		super(owner, buttons);
	}

	public StandardDialog(Frame owner, String title, boolean modal) {
		super(owner, title, modal);
	}

	public StandardDialog(Dialog owner, String title, boolean modal) {
		super(owner, title, modal);
	}

	public StandardDialog(Window owner, String title, boolean modal) {
		super(owner, title, modal);
	}

	/** Chooses the buttons (part 003's name of setButtons; e.g. BACK + FORWARD + CANCEL for a wizard). */
	public void setToolBars(int buttons) {
		// Only another name for setButtons; the value is a sum of button flags, such as BACK +
		// FORWARD + CANCEL.
		setButtons(buttons);
	}

	/** The wizard's "next" button: the forward button (its text is a resource key). */
	public ch.talterio.jfw.gui.JfwButton getNextButton() {
		// The cast throws ClassCastException if the forward button is not a JfwButton.
		return (ch.talterio.jfw.gui.JfwButton) getForwardButton();
	}
}
