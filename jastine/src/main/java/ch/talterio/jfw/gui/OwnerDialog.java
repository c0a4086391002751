package ch.talterio.jfw.gui;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.JDialog;

/** A dialog that can own the dialogs its fields open (calculator): every dialog of the framework is one. */
public class OwnerDialog extends JDialog implements ch.talterio.jfw.widgets.DialogOwner {
	private static final long serialVersionUID = 1L;

	/**
	 * Each constructor only passes the owner, title and modality on to JDialog.
	 */
	public OwnerDialog(Frame owner, String title, boolean modal) {
		super(owner, title, modal);
	}

	public OwnerDialog(Dialog owner, String title, boolean modal) {
		super(owner, title, modal);
	}

	public OwnerDialog(Window owner, String title, ModalityType modality) {
		super(owner, title, modality);
	}
}
