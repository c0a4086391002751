/*
 * Offers the dialog of ch.talterio.jfw.ui.JfwDialog under another class name. Each constructor
 * hands its owner, title, modal flag or int unchanged to the superclass constructor with the same
 * parameters and adds no state or behaviour of its own.
 */
package ch.talterio.jfw.swing;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

/** BaseDialog of the framework under the name some parts import. */
public class BaseDialog extends ch.talterio.jfw.ui.JfwDialog {
	private static final long serialVersionUID = 1L;

	public BaseDialog() {
		super();
	}

	/**
	 * There is one overload for each owner type (Frame, Dialog, Window), so the compiler picks the
	 * superclass constructor that matches the static type of the caller's owner.
	 */
	public BaseDialog(Frame owner) {
		super(owner);
	}

	public BaseDialog(Dialog owner) {
		super(owner);
	}

	public BaseDialog(Window owner) {
		super(owner);
	}

	public BaseDialog(Frame owner, boolean modal) {
		super(owner, modal);
	}

	public BaseDialog(Dialog owner, boolean modal) {
		super(owner, modal);
	}

	public BaseDialog(Window owner, boolean modal) {
		super(owner, modal);
	}

	public BaseDialog(Frame owner, String title) {
		super(owner, title);
	}

	public BaseDialog(Dialog owner, String title) {
		super(owner, title);
	}

	public BaseDialog(Window owner, String title) {
		super(owner, title);
	}

	/**
	 * The int is passed on as it is; what it selects is decided by JfwDialog.
	 */
	public BaseDialog(Window owner, int buttons) {
		super(owner, buttons);
	}

	public BaseDialog(Frame owner, String title, boolean modal) {
		super(owner, title, modal);
	}

	public BaseDialog(Dialog owner, String title, boolean modal) {
		super(owner, title, modal);
	}

	public BaseDialog(Window owner, String title, boolean modal) {
		super(owner, title, modal);
	}
}
