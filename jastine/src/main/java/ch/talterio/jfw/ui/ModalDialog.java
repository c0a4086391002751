/*
 * Dialog under another name for this package's StandardDialog; its fourteen constructors mirror
 * StandardDialog's one for one, so the inherited setToolBars and getNextButton work unchanged on
 * it.
 */
package ch.talterio.jfw.ui;

import ch.talterio.jfw.gui.BaseDialog;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

/** BaseDialog of the framework under the name some parts import. */
public class ModalDialog extends ch.talterio.jfw.ui.StandardDialog {
	private static final long serialVersionUID = 1L;

	/**
	 * No constructor here sets modality itself: where a modal flag is given it goes on as passed,
	 * and the other forms leave it to the superclass.
	 */
	public ModalDialog() {
		super();
	}

	public ModalDialog(Frame owner) {
		super(owner);
	}

	public ModalDialog(Dialog owner) {
		super(owner);
	}

	public ModalDialog(Window owner) {
		super(owner);
	}

	public ModalDialog(Frame owner, boolean modal) {
		super(owner, modal);
	}

	public ModalDialog(Dialog owner, boolean modal) {
		super(owner, modal);
	}

	public ModalDialog(Window owner, boolean modal) {
		super(owner, modal);
	}

	public ModalDialog(Frame owner, String title) {
		super(owner, title);
	}

	public ModalDialog(Dialog owner, String title) {
		super(owner, title);
	}

	public ModalDialog(Window owner, String title) {
		super(owner, title);
	}

	/**
	 * The int chooses the dialog's buttons at construction; setToolBars, inherited from
	 * StandardDialog, takes the same kind of int to change them later.
	 */
	public ModalDialog(Window owner, int buttons) {
		super(owner, buttons);
	}

	public ModalDialog(Frame owner, String title, boolean modal) {
		super(owner, title, modal);
	}

	public ModalDialog(Dialog owner, String title, boolean modal) {
		super(owner, title, modal);
	}

	public ModalDialog(Window owner, String title, boolean modal) {
		super(owner, title, modal);
	}
}
